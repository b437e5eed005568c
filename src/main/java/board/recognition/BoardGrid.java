/*
 * Finds a square 15×15 board in a screenshot by scanning pixel colours, then cuts it into cells
 * and passes each cell to the shared TileRecognizer. readBoard sets the density first, because
 * both edge finders use it. It finds the left edge, derives the width from it, and only then finds
 * the top, because findTopEdge reads gridWidth. Cells that come back unreadable are saved as PNGs
 * and collected in unknownTiles. That list, together with boardExtent, the edges and the grid
 * size, is what the last readBoard call leaves for callers such as BoardReader and RackReader.
 */
package board.recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.board2.Tile;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import app.log.BitmapUtils;
import app.log.ScreenInsets;

public class BoardGrid {
    protected int left, top;
    protected int gridWidth, gridHeight;
    protected int boardExtent;                 // bottom of board (board + 'margin')
    protected int cellCount = 15;               // number of tiles across board (assume square)
    protected int margin;                       // extra space added below the board
    /**
     * Filled by readBoard with one UnknownTile per cell it could not read. It is cleared at the
     * start of each call and handed out by reference from getUnknownTiles.
     */
    protected ArrayList unknownTiles = new ArrayList();
    protected Context context;
    protected TileRecognizer tileRecognizer;
    /**
     * Pixel density, set by readBoard before either edge finder runs; both use it to size their
     * probe offset and their final correction.
     */
    private float density;

    public BoardGrid(Context context, TileRecognizer recognizer) {
        this.context = context;
        this.tileRecognizer = recognizer;
    }

    protected int getContentWidth(Bitmap screenImage, int padding) {
        // Assumes the board is centred, so the right margin equals the left; e.g. width 1080 with
        // padding 20 gives 1040.
        return (screenImage.getWidth() - 2*padding);
    }

    protected int findLeftEdge(Bitmap screenImage) {
        int width = screenImage.getWidth();
        int height = screenImage.getHeight();
        int startY = height / 2;
        int startPct = 5;
        // Only rows from mid-height down through 5% of the height are checked; e.g. height 960
        // gives rows 480 to 527.
        int maxY = (int)(height / 2.0f + height*(startPct/100.0));
        int x;
        int r, g, b;

        for( x = 0; x < width / 2; x++ ) {
            r = Color.red(screenImage.getPixel(x, startY));
            g = Color.green(screenImage.getPixel(x, startY));
            b = Color.blue(screenImage.getPixel(x, startY));

            // Skip the dark margin on the left
            if ( r > 5 || g > 5 || b > 5 ) {
                break;
            }
        }
        boolean foundLeft = false;
        int borderY;
        // From the first non-dark column, look for the first column holding a pixel with any
        // channel under 250 in that band, and move startY to the row where it was found. If no
        // column qualifies, x ends at width/2.
        for( ; x < width / 2; x++) {
            for( borderY = startY; borderY < maxY; borderY++ ) {
                if ( Color.red(screenImage.getPixel(x, borderY))   < 250 ||
                     Color.green(screenImage.getPixel(x, borderY)) < 250 ||
                     Color.blue(screenImage.getPixel(x, borderY))  < 250 ) {
                    foundLeft = true;
                    break;
                }
            }
            if ( foundLeft ) {
                startY = borderY;
                break;
            }
        }
        // Probe a pixel just inside the edge; its colour decides whether the
        // edge is moved right or left by the density.
        int probeX = x + (int)(density+1);
        r = Color.red(screenImage.getPixel(probeX, startY));
        g = Color.green(screenImage.getPixel(probeX, startY));
        b = Color.blue(screenImage.getPixel(probeX, startY));
        float effect;
        if ( r > 250 && g > 190 && g < 200 && b < 12 )
                 effect = density;
             else effect = -density;

        // The sum is truncated; e.g. x 40 with density 2.5 gives 42 or 37.
        return (int)(x+effect);
    }

    protected int findTopEdge(Bitmap screenImage,int leftMargin) {
        int width = screenImage.getWidth();
        int height = screenImage.getHeight();
        int startY = height / 2;
        int miniBottom = startY;
        int startPct = 25;
        int startX;
        int maxX;
        int stepUp = 0;
        int r, g, b;

        // Search upward from the middle for a row that is white from the left
        // margin to the center and lies more than stepUp above the last row
        // that held a non-white pixel.
        stepUp = (int)(gridWidth/15.0f * (startPct / 100.0));
        startX = leftMargin;
        maxX = width / 2;
        int foundX = startX;

        for( int y = startY; y > 0; y-- ) {
            boolean notAllWhite = false;
            for( int x = startX; x < maxX; x++ ) {
                if ( Color.red(screenImage.getPixel(x, y))   < 250 ||
                        Color.green(screenImage.getPixel(x, y)) < 250 ||
                        Color.blue(screenImage.getPixel(x, y))  < 250 ) {
                    notAllWhite = true;
                    foundX = x;
                    break;
                }
            }
            // The loop stops only on a white row far enough above the last non-white one.
            // Otherwise it runs to row 1, and miniBottom stays at the highest non-white row seen.
            if ( !notAllWhite && miniBottom - y > stepUp ) {
                break;
            }
            if ( notAllWhite ) miniBottom = y;
        }

        // Probe a pixel just inside the found corner; its colour decides
        // whether the edge is moved down or up by the density.
        int nudge = (int)(density+1);
        r = Color.red(screenImage.getPixel(foundX + nudge, miniBottom + nudge));
        g = Color.green(screenImage.getPixel(foundX + nudge, miniBottom + nudge));
        b = Color.blue(screenImage.getPixel(foundX + nudge, miniBottom + nudge));
        float effect;
        if ( r > 250 && g > 190 && g < 220 && b < 100 )
                 effect = density;
             else effect = -density;

         return (int)(miniBottom + effect);
    }

    public int getBoardExtent() {
        return boardExtent;
    }

    public ArrayList getUnknownTiles() { return unknownTiles; }

    public Tile [][] readBoard(Bitmap screenImg, ScreenInsets insets, List candidates, float pixelDensity) {
        density = pixelDensity;
        // Reset on each call, since the cell sizes and the result array both depend on it.
        cellCount = 15;

        left = findLeftEdge(screenImg);
        gridWidth = getContentWidth(screenImg, left);
        // Must follow getContentWidth because findTopEdge reads gridWidth to size stepUp.
        top = findTopEdge(screenImg, left);
        // The board is treated as square.
        gridHeight = gridWidth;

        // Create answer array to store board tiles
        float cellWidth = gridWidth / (float) cellCount;
        float cellHeight = gridHeight / (float) cellCount;
        Tile[][] squares = new Tile[cellCount][cellCount];
        // RackReader receives this through getBoardExtent and uses it to stop its upward search
        // before reaching the board.
        boardExtent = top + gridHeight + margin;   // Mark (approximate) lower boundary of board

        unknownTiles.clear();
        int imgIdx = 0;
        for (int row = 0; row < cellCount; row++) {
            for (int col = 0; col < cellCount; col++) {
                // Offsets use the float cell size, so rounding does not build up across a row;
                // e.g. cellWidth 69.33 puts column 3 at left+208, while the crop size is truncated
                // to 69.
                Bitmap tile = Bitmap.createBitmap(screenImg,
                        (int) (col * cellWidth  + left),
                        (int) (row * cellHeight + top),
                        (int) cellWidth, (int) cellHeight);

                try {
                    squares[row][col] = tileRecognizer.recognizeTile(tile, screenImg.getWidth(), false, candidates);
                } catch (Exception e) {
                    squares[row][col] = new Tile();
                    squares[row][col].letter = '?';
                }

                // Dot tiles are treated as unrecognised, so they are saved and listed like '?'
                // tiles.
                if (squares[row][col].letter == '.') squares[row][col].letter = '?';

                if (squares[row][col].letter == '?') {
                    String filename = Integer.toString(imgIdx++) + "UBoardTile.png";
                    // File numbers restart from 0 on each readBoard call.
                    BitmapUtils.savePng(context, filename, tile);
                    boolean looksBlank = !TileImageUtils.hasLetterStrokes(tile);
                    // Must be read before the next recognizeTile call, which resets it to null. It
                    // stays null when no letter matching ran for this cell, as with dot tiles.
                    int [] pixels = tileRecognizer.getPixels();
                    UnknownTile unknown = new UnknownTile(filename, col, row, true, looksBlank, false, pixels);
                    unknownTiles.add(unknown);
                }

                // Recycled only after hasLetterStrokes and the save have used it.
                tile.recycle();
            }
        }

        return squares;
    }
}
