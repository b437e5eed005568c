/*
 * Reads the seven rack slots from a screenshot. readRack first stores the scale, orientation and
 * rack-left values in fields, because the tile-size and tile-top scans read them. It then walks
 * left to right, cropping each slot, scaling it to 32x32 and passing it to the classifier.
 * Landscape layouts locate the rack by scanning for colour edges; portrait layouts derive the tile
 * width from the image width. Slots that come back as '?' are saved as PNG files and collected in
 * unknownTiles.
 */
package talvora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

public class TileScanner {
	protected Context context;
	private float scale;
	private int rackLeft;
	protected TileClassifier classifier;
	protected ArrayList unknownTiles = new ArrayList();
	private int tileSize;
	private int tileTop;
	private float ratio;
	private boolean landscape;
    private boolean bottomEdgeFound = false;
	
	public TileScanner(Context context, TileClassifier classifier) {
		this.context = context;
		this.classifier = classifier;
	}

	/**
	 * Works on the row 15*scale below top: it steps right from x=0 until the summed RGB difference
	 * from the pixel at x=0 reaches 35, then returns i minus scale (edge at 40 with scale 2 gives
	 * 38). If no such pixel occurs, getPixel eventually throws at the image's right edge.
	 */
	private int measureLeftMargin(Bitmap image, int top) {
		int y = top + (int)(15 * scale);
		int initialPixel = image.getPixel(0, y);
		int red = Color.red(initialPixel);
	    int green = Color.green(initialPixel);
	    int blue = Color.blue(initialPixel);

		int i = 0;
		int pixel2;
		int colorDiff = 0;
		while (colorDiff < 35) {
			//Step right until the color differs enough from the left edge
			i++;
			pixel2 = image.getPixel(i, y);
			int red2 = Color.red(pixel2);
		    int green2 = Color.green(pixel2);
		    int blue2 = Color.blue(pixel2);
			
			colorDiff = Math.abs(red - red2) + Math.abs(green - green2) + Math.abs(blue - blue2);
		}
		
		return (int)(i - 1 * scale);
	}

	/**
	 * Scans size/4 pixels along the tile's middle row, starting at left+scale, for red above 150.
	 * Example: left 100, scale 2, size 60 scans x=102..116; if nothing qualifies, tileX ends at
	 * 117 and 117-15 returns the start, 102.
	 */
	private int findTileX(Bitmap g, ScreenInsets insets, int left, int top, int size) {
		int tileY = top + (size / 2);
		int tileX = (int)(left + 1 * scale);
		int slopScans = (int)(size / 4);
		for (int i = 0; i < slopScans; i++, tileX++) {
			int pixel = g.getPixel(tileX, tileY);
			int r = Color.red(pixel);
			if (r > 150){
				return tileX;
			}
		}
		return tileX - slopScans;
	}

	/**
	 * Reads tileSize, so computeTileWidth must already have run. A return value equal to the image
	 * height tells readRack that the rack is empty.
	 */
	private int findTileTop(Bitmap image, int top, ScreenInsets insets) {
		int width = image.getWidth();
		if (landscape) {
			int tryY;
			int x = width - 1;
			//Find bottom of the rack
			int y = top + (int)(2 * scale);
			int pixel, red, green, blue, red2, green2, blue2;
			int colorDiff = 0;
			while (colorDiff < 20) {
				pixel = image.getPixel(x, y);
				red = Color.red(pixel);
			    green = Color.green(pixel);
			    blue = Color.blue(pixel);
				y++;
				pixel = image.getPixel(x, y);
				red2 = Color.red(pixel);
			    green2 = Color.green(pixel);
			    blue2 = Color.blue(pixel);
				colorDiff = Math.abs(red - red2) + Math.abs(green - green2) + Math.abs(blue - blue2);
			}
			
			//We've found the bottom of the rack; now find the top
			tryY = (int)(y - 1 * scale);
				int scanX = 0;
				if (BitmapUtils.isLandscape(image)) {
					scanX = (width - rackLeft) / 2 + rackLeft;
				} else {
					scanX = width / 2;
				}
				
				//Keep scanning up until the color changes
				int j = 0;
				while (j < 10) {
					pixel = image.getPixel(scanX, tryY);
					red = Color.red(pixel);
				    green = Color.green(pixel);
				    blue = Color.blue(pixel);
					tryY--;
					pixel = image.getPixel(scanX, tryY);
					red2 = Color.red(pixel);
				    green2 = Color.green(pixel);
				    blue2 = Color.blue(pixel);
					
					j = Math.abs(red - red2) + Math.abs(green - green2) + Math.abs(blue - blue2);
				}

				int scanTop = tryY - tileSize;
                // If one tile height above the climbed edge lies above top, the climbed edge
                // counts as the tile top. The scan then walks down from below the rack bottom,
                // comparing two columns 2*scale apart, and stops when either column changes by 10
                // or more.
                if (scanTop < top) {
                    //The edge found was the top edge; scan down from the rack bottom instead.
                    bottomEdgeFound = true;
                    int tileY = (int)(y + scale);
                    int prevPixel = 0;
                    int offX = (int)(2 * scale);
                    int rDiff = 0, bDiff = 0;
                    while (rDiff < 10 && bDiff < 10) {
                        prevPixel = image.getPixel(scanX - offX, tileY);
                        int redA = Color.red(prevPixel);
                        int greenA = Color.green(prevPixel);
                        int blueA = Color.blue(prevPixel);

                        prevPixel = image.getPixel(scanX, tileY);
                        int redB = Color.red(prevPixel);
                        int greenB = Color.green(prevPixel);
                        int blueB = Color.blue(prevPixel);

                        tileY++;
                        prevPixel = image.getPixel(scanX - offX, tileY);
                        int redC = Color.red(prevPixel);
                        int greenC = Color.green(prevPixel);
                        int blueC = Color.blue(prevPixel);

                        prevPixel = image.getPixel(scanX, tileY);
                        int redD = Color.red(prevPixel);
                        int greenD = Color.green(prevPixel);
                        int blueD = Color.blue(prevPixel);


                        rDiff = Math.abs(redA - redC) + Math.abs(greenA - greenC) + Math.abs(
                                blueA - blueC);
                        bDiff = Math.abs(redB - redD) + Math.abs(greenB - greenD) + Math.abs(
                                blueB - blueD);
                    }
                    return tileY;
                }
				return scanTop;
		} else {
			int tileX = 0;
			int red = 0;
			int tileY = top + (int)(2 * scale);

			// Portrait: tests each row from top+2*scale, sampling every tileSize/4 pixels, for red
			// above 200. Example: width 1080, scale 3 gives tileSize 147 and a step of 36. The
			// value of red carries between loops, so the first bright sample ends both of them.
			while (tileY + 1 < insets.getBottomInset() && !(red > 200)) {
				tileX = 0;
				while (tileX < width && !(red > 200)) {
					red = Color.red(image.getPixel(tileX, tileY));
					tileX += tileSize / 4;
				}
				if (!(red > 200)) tileY++;
			}
		
			// Reaching the row just above the bottom inset without a bright sample means no tiles,
			// reported as the full image height.
			if (tileY == insets.getBottomInset() - 1) return image.getHeight();
		
			return (tileY - (int)scale);
		}
	}

	/**
	 * Landscape returns the measured tile height (bottom minus top) at scanX. Portrait splits the
	 * width left after both margins and 16*scale of gaps into seven, for example (1080 - 0 - 48) /
	 * 7 = 147.
	 */
	private int computeTileWidth(Bitmap image, ScreenInsets insets, int left, int top) {
		if (landscape) {
			int pixel = 0, brightBelowEdge = 0, tileBottom = 0;
			int x = Math.min(image.getWidth(), insets.getRightInset()) - 1;
			int y = top + (int)(2 * scale);
			int redA, greenA, blueA, redB, greenB, blueB;
			
        	//travel down, over edge
        	do {
        		pixel = image.getPixel(x, y);
        		redA = Color.red(pixel);
        		greenA = Color.green(pixel);
        		blueA = Color.blue(pixel);
        		y++;
        		pixel = image.getPixel(x, y);
            	redB = Color.red(pixel);
            	greenB = Color.green(pixel);
            	blueB = Color.blue(pixel);
        	} while (Math.abs(redA - redB) + Math.abs(greenA - greenB) + Math.abs(blueA - blueB) < 20);
        	//Bright pixel below the edge
        	if (redB + greenB + blueB > 100) {
				brightBelowEdge = 1;
			} else {
				brightBelowEdge = 0;
			}
        			
			//Now go back up the rack until we find a border line
			tileBottom = (int)(y - 1 * scale);
			int scanX = 0;
			if (BitmapUtils.isLandscape(image)) {
				scanX = (Math.min(image.getWidth(), insets.getRightInset()) - rackLeft) / 2 + rackLeft;
			} else {
				scanX = image.getWidth() / 2;
			}
			do {
				int afterPixel = image.getPixel(scanX, tileBottom);
	        	int redC = Color.red(afterPixel);
	        	int greenC = Color.green(afterPixel);
	        	int blueC = Color.blue(afterPixel);
	        	tileBottom--;
        		afterPixel = image.getPixel(scanX, tileBottom);
            	int redD = Color.red(afterPixel);
            	int greenD = Color.green(afterPixel);
            	int blueD = Color.blue(afterPixel);
        		
            	redA = redC; greenA = greenC; blueA = blueC; redB = redD; greenB = greenD; blueB = blueD;
        	} while (Math.abs(redA - redB) + Math.abs(greenA - greenB) + Math.abs(blueA - blueB) < 10);
        	if (brightBelowEdge > 0) {
        		tileBottom -= (int)(2 * scale);
        	} else {
				int upPixel = image.getPixel(scanX, (int)(tileBottom - 2 * scale));
				int up2Red = Color.red(upPixel);
				int up2Green = Color.green(upPixel);
				int up2Blue = Color.blue(upPixel);
				if (up2Red < 100 && up2Green < 100 && up2Blue < 100) tileBottom = (int)(tileBottom + 1 * scale);
	        }
		
			//Now find the top edge
			int tileTop = top + (int)(2 * scale);
			do {
				int preBeforePixel = image.getPixel(scanX, tileTop);
	        	int redE = Color.red(preBeforePixel);
	        	int greenE = Color.green(preBeforePixel);
	        	int blueE = Color.blue(preBeforePixel);
	        	tileTop++;
        		preBeforePixel = image.getPixel(scanX, tileTop);
            	int redF = Color.red(preBeforePixel);
            	int greenF = Color.green(preBeforePixel);
            	int blueF = Color.blue(preBeforePixel);
        		
            	redA = redE; greenA = greenE; blueA = blueE; redB = redF; greenB = greenF; blueB = blueF;
        	} while (Math.abs(redA - redB) + Math.abs(greenA - greenB) + Math.abs(blueA - blueB) < 10);
        	if (brightBelowEdge > 0) {
        		tileTop += (int)(2 * scale);
        	} else {
				int downPixel = image.getPixel(scanX, (int)(tileTop + 2 * scale));
				int down2Red = Color.red(downPixel);
				int down2Green = Color.green(downPixel);
				int down2Blue = Color.blue(downPixel);
				if (down2Red < 100 && down2Green < 100 && down2Blue < 100) tileTop = (int)(tileTop - 1 * scale);
	        }
		
			return tileBottom - tileTop;
		} else {
			return (int)((image.getWidth() - 2 * left - 16 * scale) / 7.0F);
		}
	}

	/**
	 * Uses the same scan as findTileX but needs red above 200 instead of 150. Findtilex can
	 * therefore return a position for a slot that this check still reports as empty.
	 */
	private boolean hasTileAt(Bitmap g, ScreenInsets insets, int left, int top, int size) {
		int tileY = top + (size / 2);
		int tileX = (int)(left + 1 * scale);
		int slopScans = size / 4;
		for (int i = 0; i < slopScans; i++, tileX++) {
			int pixel = g.getPixel(tileX, tileY);
			int r = Color.red(pixel);
			if (r > 200) return true;
		}
		return false;
	}
	
	/**
	 * The list is live; the next readRack clears it.
	 */
	public ArrayList getUnknownTiles() {
		return unknownTiles;
	}
	
	/**
	 * The fields set before any scanning are read by computeTileWidth and findTileTop, so this
	 * order has to stay.
	 */
	public Tile[] readRack(Bitmap image, int rackLeft, int rackTop, float cellSize, ScreenInsets insets, List templates, float scale) {
		this.scale = scale;
		landscape = TileImageUtils.isLandscape(image, insets);
		this.ratio = cellSize;
		this.rackLeft = rackLeft;

		Tile result[] = new Tile[7];
		//Now find the size of the tiles in the rack.
		int left = 0, tileX = 0, tileY = 0;
		// The first width is measured with left 0 because findTileTop needs tileSize before the
		// left margin is known; portrait recomputes it once the margin is found.
		tileSize = computeTileWidth(image, insets, left, rackTop);
		tileTop = findTileTop(image, rackTop, insets);
		if (tileTop >= image.getHeight()) {
			// Handle an empty rack -- Default all tiles to spaces
			unknownTiles.clear();
			for (int i = 0; i < 7; i++) {
				result[i] = new Tile();
				result[i].blank = false;
				result[i].letter = ' ';
			}
		} else {
			unknownTiles.clear();
			Tile t;
			Bitmap tileImage, scaledImage;
			int unknownIdx = 0;
			// The offset comes from the first width estimate and does not change when portrait
			// recomputes tileSize.
			int scanOffset = tileSize / 4;
			
			if (!landscape) {
				left = measureLeftMargin(image, tileTop);
				
				tileSize = computeTileWidth(image, insets, left, rackTop);
			} else {
				int rightMost;
				if (BitmapUtils.isLandscape(image)) {
					rightMost = Math.min(image
                            .getWidth(), insets.getRightInset());
					// Centres seven tiles on the rack's midpoint: a midpoint of 800, tileSize 100
					// and scale 2 give 800 - 350 - 12 = 438.
					left = (int)(((rightMost - rackLeft) / 2 + rackLeft) - 3.5 * tileSize - 6 * scale);
				} else {
					left = (int)(((image.getWidth() / 2)) - 3.5 * tileSize - 6 * scale);
				}
			}
			for (int i = 0; i < 7; i++) {
				//Locate the left edge of the tile
				tileX = findTileX(image, insets, left, tileTop, tileSize);
				tileY = tileTop;
	
				// An empty slot becomes a non-blank ' ' and the search still moves one tile width
				// to the right.
				if (!hasTileAt(image, insets, left, tileY, tileSize)) {
					t = new Tile();
					result[i] = t;
					t.blank = false;
					t.letter = ' ';
					left = tileX + tileSize;
					continue;
				}

				//Move the top edge down to the first light pixel
				int bottom = tileY + tileSize;
				// Top and bottom are each pulled inward to the first pixel, within scanOffset
				// rows, whose red and green both exceed 140. If no such pixel is found, that edge
				// is left as it was.
				for (int k = 0; k < scanOffset; k++) {
					int pixel = image.getPixel(tileX + scanOffset, tileY + k);
                    int redA = Color.red(pixel);
                    int greenA = Color.green(pixel);
					if (redA > 140 && greenA > 140) {
						tileY += k;
						break;
					}
				}
				//Move the bottom edge up to the first light pixel
                for (int k = 0; k < scanOffset; k++) {
                    int pixel = image.getPixel(tileX + scanOffset, bottom - k);
                    int redA = Color.red(pixel);
                    int greenA = Color.green(pixel);
                    if (redA > 140 && greenA > 140) {
                        bottom -= k;
                        break;
                    }
                }
				// Narrows the crop so it ends inside the image; the smaller tileSize also applies
				// to the slots that follow.
				if (tileSize + tileX >= image.getWidth()) {
					tileSize = image.getWidth() - tileX - 1;
				}
	            tileImage = Bitmap.createBitmap(image, tileX, tileY, tileSize, bottom -
	                    tileY);
				// The classifier's probes use fixed pixel rows (3-5, 18-19, 28), so every tile is
				// scaled to 32x32 first.
				scaledImage = BitmapUtils.scaleBitmap(tileImage, 32, 32);
				tileImage.recycle();
				try {
					t = classifier.classify(scaledImage, image.getWidth(), templates);
					result[i] = t;
				} catch (Exception e) {
					result[i] = new Tile();
					result[i].letter = '?';
				}
				
				// A '?' returned by classify comes only from matchLetter, so getFeatures holds
				// this tile's features here; after an exception it may be null.
				if (result[i].letter == '?') {
					//Save a bitmap for later identification
					String filename = Integer.toString(unknownIdx) + "URackTile.png";
					// The saved PNG is cropped from the full-resolution screenshot, not the scaled
					// copy. File names count only unknown tiles, for example 0URackTile.png, then
					// 1URackTile.png.
					Bitmap unknownTile = Bitmap.createBitmap(image, tileX, tileY, tileSize, bottom - tileY);

					BitmapUtils.savePng(context, filename, unknownTile);
					unknownTile.recycle();
					// Uses the same top-right ink test the classifier applies, on the same scaled
					// image.
					boolean blankImage = !TileImageUtils.hasTopRightInk(scaledImage);
                    int[] tileFeatures = classifier.getFeatures();
					UnknownTile ut = new UnknownTile(filename, 0, i, false, blankImage, false,
                            tileFeatures);
					unknownTiles.add(ut);
					unknownIdx++;
				}
				// Each slot's search starts one tile width past the previous tile's found left
				// edge, so errors in findTileX carry over to later slots.
				left = tileX + tileSize;
				scaledImage.recycle();
			}
		}
	
		return result;
	}
}
