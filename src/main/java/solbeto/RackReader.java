/*
 * Finds the rack of seven slots below the board in a screenshot, cuts out each occupied slot and
 * classifies it with the shared TileClassifier. readRack first calls findRackTop; if that throws,
 * it returns seven empty tiles without classifying anything. On success, computeTileSize gives the
 * crop size. Each slot's left edge is then either computed from the screen centre (extra-large
 * screens) or found by scanning right for a blueish pixel. Tiles that stay '?' are saved as PNG
 * files and recorded in unknownTiles, which each successful read clears first.
 */
package solbeto;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

/**
 * Class to read the tiles from the rack.
 */
public class RackReader {
	protected  Context context;
	protected TileClassifier classifier;
	protected ArrayList unknownTiles = new ArrayList();
	private int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public RackReader(Context context, TileClassifier classifier) {
		this.context = context;
		this.classifier = classifier;
		
		screenSize = context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	// check whether the rack slot at the given index holds a tile
	private boolean hasTileAt(int index, Bitmap b, int y) {
		int width = b.getWidth();
		// The rack is treated as seven equal slots across the full width, so this is the centre of
		// slot index; with width 1080, slot 0 is at 77 and slot 3 at 77 + 154*3 = 539.
		int tileCenterX = (width / 14) + (width / 7) * index;
		
		return !ImageUtils.isBlueish(b,  tileCenterX, y + 1);
	}
	
	protected int findTileEdge(Bitmap b, final int y, int tileSize, final int index) {
		// Starts at the slot's left boundary plus half a tile, then walks right along the tile's
		// middle row until the first blueish pixel. It returns the column just before that pixel,
		// which is the tile's right edge; the caller subtracts tileSize to get the left edge. If
		// no blueish pixel is found, the result is the last column.
		int x = (b.getWidth() / 7) * index;
		int xOffset, yOffset;
		
		xOffset = tileSize/2;
		yOffset = tileSize/2;
		
		x += xOffset;
		while (x < b.getWidth()) {
			if (ImageUtils.isBlueish(b, x, y + yOffset)) {
				break;
			} else {
				x++;
			}
		}
		
		return  x - 1;
	}
	
	protected int findRackTop(Bitmap b, int y, ScreenInsets insets) throws RackNotFoundException {
		float density = context.getResources().getDisplayMetrics().density;
		// On extra-large screens the rack top is a fixed 16dp (plus one pixel) below the y passed
		// in, which readRack supplies as the board bottom; other screens ignore that y and search
		// upward from the bottom.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return y + (int) (16 * density) + 1;
		}
		
		int width = b.getWidth();
		int x = b.getWidth() - 1;
		int color;
		
		int offset = BitmapUtils.computeOffset(b, insets);
		int tileSize = width / 7;
		
		y = b.getHeight()-1 - offset - 1; 	// near the bottom of the rack area (or start)
		
		color = b.getPixel(x,y);
		int r = Color.red(color);
		
		// The pixel is read before y is decremented, so y ends one row above the first light
		// pixel; the y++ below undoes that.
		while(r < 160) {	// go up along the right edge until a light pixel is reached
			if (y < 0)
				throw new RackNotFoundException();
			color = b.getPixel(x, y);
			r = Color.red(color);
			y--;
		}
		
		x = b.getWidth() / 14;
		y++;
		boolean found = false;
		
		// Scans downward row by row, sampling each slot centre (width/14, then every width/7),
		// until any slot shows a bonus-coloured pixel. Reaching within one tile of the usable
		// bottom means no rack was found.
		while (y < b.getHeight() - tileSize - offset ) {
			for (x = width / 14; x < width; x += tileSize) {	
				found = ImageUtils.isBonusColor(b, x, y);
				if (found) 
					break;
			}
			if (found) 
				break;
			else 
				y++;
		}		
		if (y >= b.getHeight() - tileSize - offset) 
			throw new RackNotFoundException();
		
		y++;
		// move up to the first blueish pixel
		while (!ImageUtils.isBlueish(b,  x, y)) {
			y--;
			if (y < 0)
				throw new RackNotFoundException();
		}
		y++;
				
		return y;
	}
		
	// get the height/width of a tile for the current screen
	protected int computeTileSize(Bitmap b) {
		float density = context.getResources().getDisplayMetrics().density;
		
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return (int) ((41 * density));
		} 
		
		// Works in dp so the same formula fits any density: with width 1080 at density 3, the
		// screen is 360dp, (360-26)/7 = 47.7dp, giving 143 pixels.
		float screenWidth = b.getWidth() / density;
		return (int) (((screenWidth - 26) / 7) * density);
	}
	
	public ArrayList getUnknownTiles() {
		return unknownTiles;
	}
	
	private class RackNotFoundException extends Exception {		
		private static final long serialVersionUID = 1L;
	}
	
	public Tile[] readRack(Bitmap b, int y, ScreenInsets insets, List localLetters) {
		float density = context.getResources().getDisplayMetrics().density;
		Tile[] tiles = new Tile[7];
		int tileSize;
		int x;
		int unknownTileNumber = 0;
		
		try {
			y = findRackTop(b, y, insets);
		} catch (RackNotFoundException notFound) {
			for (int i = 0; i < 7; i++) {
				Tile t = new Tile();
				tiles[i] = t;
				t.blank = false;
				t.letter = ' ';
			}
			return tiles;
		}
		
		tileSize = computeTileSize(b);
		
		unknownTiles.clear();
		for (int t = 0; t < 7; t++) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// Extra-large screens centre seven tiles on the screen, shift left 3dp, and add
				// 1dp gap per slot; with width 1536, tileSize 82 and density 2, left is 768-287-6
				// = 475 and slot 2 starts at 475+164+4 = 643.
				int left = (int) (b.getWidth() / 2 - 3.5 * tileSize);
				left = (int) (left - 3 * density);
				x = (int) (left + (t * tileSize + t * density));
			} else if (hasTileAt(t, b, y)) {
				x = findTileEdge(b, y, tileSize, t) - tileSize;
			} else {
				// An unoccupied slot becomes a non-blank space tile and is never classified or
				// saved.
				Tile temp = new Tile();
				tiles[t] = temp;
				temp.blank = false;
				temp.letter = ' ';
				continue;
			}
			Bitmap subImage = Bitmap.createBitmap(b, x, y, tileSize, tileSize);
			Bitmap scaled = BitmapUtils.scaleBitmap(subImage, TileClassifier.IMAGE_WIDTH, TileClassifier.IMAGE_WIDTH);		
			// The unscaled crop is recycled right away, so an unknown tile is cut from b a second
			// time below for saving.
			subImage.recycle();

			try {
				tiles[t] = classifier.classifyTile(scaled, b.getWidth(), true, localLetters);
			} catch (Exception ex) {
				tiles[t] = new Tile();
				tiles[t].letter = '?';	// mark the tile as unknown
			}
			if (tiles[t].letter == '?') {
				String fileName = Integer.toString(unknownTileNumber) + "URackTile.png";	
				Bitmap saveImage = Bitmap.createBitmap(b, x, y, tileSize, tileSize);
				BitmapUtils.savePng(context, fileName, saveImage);	
				saveImage.recycle();
				unknownTileNumber++;
				boolean isActiveTile = !ImageUtils.hasTrailingTile(scaled);
				boolean isSelectedTile = false;
					
				// save the unknown tile for later
				UnknownTile ut = new UnknownTile(fileName, 0, t, false, isActiveTile, 
						isSelectedTile, classifier.getFeatures());
				unknownTiles.add(ut);
			}
			scaled.recycle();
		}
		return tiles;
	}
}
