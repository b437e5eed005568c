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
 * Class to read the tiles from the game board.
 */
public class BoardReader {
	protected  Context context;
	protected TileClassifier classifier;
	protected int boardLeft;
	protected int boardTop;
	protected int boardSize;
	protected int boardBottom;	// bottom edge of the board
	protected int extraHeight;
	protected ArrayList unknownTiles = new ArrayList();
	private int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public BoardReader(Context context, TileClassifier classifier) {
		this.context = context;
		this.classifier = classifier;	
		
		screenSize = context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	/**
	 * Two ways to get the board side length. Extra-large screens: bitmap height minus a fixed dp
	 * margin, the top inset, twice extraHeight and the offset. findTopEdge must run first because
	 * it sets extraHeight. Other screens: the board is taken as centred, so width minus both
	 * margins, e.g. 1080 − 2·12 = 1056.
	 */
	protected int computeBoardSize(Bitmap b, ScreenInsets insets, int y) {
		float density = context.getResources().getDisplayMetrics().density;
		
		if (screenSize== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			int h = (int) (b.getHeight() - 150 * density);
			if (insets.getEdge() == ScreenInsets.Edge.TOP) {
				h -= insets.getTopInset();
			}
			h -= extraHeight*2;
			h -= BitmapUtils.computeOffset(b, insets);
			return h;
		} else {
			int left = findLeftEdge(b, insets, (int) (y + 7*density));
			return b.getWidth() - 2*left;
		}		
	}
	
	/**
	 * Extra-large screens centre the computed board size. Other screens scan right along row y
	 * until red reaches 175. Precondition: row y holds such a pixel.
	 */
	protected int findLeftEdge(Bitmap b, ScreenInsets insets, int y) {
		int x = 0;
		
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			int w = computeBoardSize(b, insets, 0);
			return ((b.getWidth() / 2) - (w/2));
		} 
		int otherColor = b.getPixel(0, y);
		while (Color.red(otherColor) < 175) {
			x++;
			otherColor = b.getPixel(x, y);	// find the end of the gray strip at the left of the board
		}
			
		return x;
	}
	
	/*
	 * find the top edge of the board grid (i.e. row 1)
	 */
	protected int findTopEdge(Bitmap b, ScreenInsets insets) {
		int color1;
		int x = b.getWidth()-1;

		// Reset on every call; only the extra-large downward scan adds to it.
		extraHeight = 0;
		
		float density = context.getResources().getDisplayMetrics().density;
		
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			int y = 0;
			if (insets.getEdge() == ScreenInsets.Edge.TOP) {
				y = insets.getTopInset();
			}
			x = b.getWidth() / 2;
			y += (int) (75 * density);
			color1 = Color.red(b.getPixel(x, y+1));
			if (color1 < 200) {
				while (color1 < 200) {
					y++;
					extraHeight++;
					color1 = Color.red(b.getPixel(x, y));
				}
			}	
			return y;		
		}
		
		// find the rack and go up from there		
		int y = b.getHeight()-1 - BitmapUtils.computeOffset(b, insets) - 1; 	// near the bottom of the rack area (or start)
		
		int color = b.getPixel(x,y);
		int r = Color.red(color);
		
		while(r < 160) {	// go up along the right edge until a light pixel is reached
			color = b.getPixel(x, y);
			r = Color.red(color);
			y--;
		}
		
		x = b.getWidth() / 2;
		color1 = b.getPixel(x,y);
		while (Color.red(color1) < 175) {	// go up to the top edge of the rack
			color1 = b.getPixel(x, y);	
			y--;
		}

		// Each loop reads before decrementing, so y stops one row above the pixel that ended it;
		// this puts it back.
		y++;
		int left = findLeftEdge(b, insets, (int) (y - 7*density));
		// The board is square, so its height equals width minus both margins. Going up that far
		// from the rack top lands near row 1, and the scan below moves down to the first light
		// pixel.
		y = y - (b.getWidth() - 2*left);	// get to the top 
		
		int c = b.getPixel(x, y);
		while (Color.red(c) < 175) {	// move down to the first light pixel
			y++;
			c = b.getPixel(x, y);
		}
			
		return y;
	}
	
	public int getBoardBottom() {
		return boardBottom;
	}
	
	public ArrayList getUnknownTiles() {
		return unknownTiles;
	}
	
	// read the tiles from the board and create a 2D array of Tile objects 
	public Tile[][] readBoard(Bitmap b, ScreenInsets insets, List localLetters) {
		float density = context.getResources().getDisplayMetrics().density;
		
		boardTop = findTopEdge(b, insets);		
		boardLeft = findLeftEdge(b, insets, (int) (boardTop + 7*density));
		boardSize = computeBoardSize(b, insets, boardTop);
		// Kept as a float so truncation does not add up across columns: 1056/15 = 70.4 puts column
		// 14 at 985, not 14·70 = 980.
		float squareSize = boardSize / 15.0F;
		int tileSize;
		int tileX, tileY;
		int unknownTileNumber = 0;
		Tile[][] tiles = new Tile[15][15];
		
		// Includes extraHeight; ScreenReader passes this as the starting y for the rack.
		boardBottom = boardTop + boardSize + extraHeight;
		
		// The same list object is reused and cleared on each read, so a list from getUnknownTiles
		// changes on the next call.
		unknownTiles.clear();
		
		for (int row=0; row < 15; row++) {
			for (int column=0; column < 15; column++) {
				tileX = (int) (boardLeft + column * squareSize);
				tileY = (int) (boardTop + row * squareSize);
				tileSize = (int) squareSize;
				Bitmap subImage = Bitmap.createBitmap(b, tileX, tileY, tileSize, tileSize);
				Bitmap scaled = BitmapUtils.scaleBitmap(subImage, TileClassifier.IMAGE_WIDTH, TileClassifier.IMAGE_WIDTH);			
				try {
					tiles[row][column] = classifier.classifyTile(scaled, b.getWidth(), false, localLetters);
					// '.' means the classifier found an empty centre row; on the board that counts
					// as unknown.
					if (tiles[row][column].letter == '.') {
						tiles[row][column].letter = '?';
					}
				} catch (Exception ex) {
					tiles[row][column] = new Tile();
					tiles[row][column].letter = '?';
				}
				if (tiles[row][column].letter == '?') {	
					// Numbering restarts at 0 on each call and can overwrite earlier files of the
					// same name.
					String fileName = Integer.toString(unknownTileNumber) + "UBoardTile.png";	
					BitmapUtils.savePng(context, fileName, subImage);	
					unknownTileNumber++;

					boolean isActiveTile = !ImageUtils.hasTrailingTile(scaled);
					boolean isSelectedTile = ImageUtils.hasRedLetter(scaled);
					
					// save the unknown tile for later
					UnknownTile t = new UnknownTile(fileName, column, row, true, isActiveTile, 
							isSelectedTile, classifier.getFeatures());
					unknownTiles.add(t);
				}
				subImage.recycle();
				scaled.recycle();
			}
		}		
		return tiles;
	}

}
