/*
 * Finds the seven-slot rack below the board in a screenshot, cuts each occupied slot out and
 * recognizes it with the shared TileRecognizer. readRack sets scale first, then finds the rack's
 * left edge, its top (bounded by the board's extent) and its height. The height also serves as
 * each slot's width. Each slot is checked along its middle row for where a tile starts: empty
 * slots become ' ' tiles, and others are cropped and recognized. Unreadable tiles are saved as
 * PNGs and collected in unknownTiles, which is cleared on each call.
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

public class RackReader {

    /**
     * Pixel density, set at the start of readRack and used by findRackBottom and for the gap
     * between slots.
     */
    private float scale;
    protected ArrayList unknownTiles = new ArrayList();

    protected TileRecognizer recognizer;
    protected Context context;

    public RackReader(Context context, TileRecognizer recognizer) {
        this.context = context;
        this.recognizer = recognizer;
    }

    // Locate the left edge of the rack: past the dark margin, down to the first
    // non-white row, then right along the row above it to the first non-white pixel.
    protected int findRackLeft(Bitmap screenImage) {
        int width = screenImage.getWidth();
        int height = screenImage.getHeight();
        int halfHigh = height / 2;
        int x;
        int y;
        int r, g, b;

        for( x = 0; x < width / 2; x++ ) {
            r = Color.red(screenImage.getPixel(x, halfHigh));
            g = Color.green(screenImage.getPixel(x, halfHigh));
            b = Color.blue(screenImage.getPixel(x, halfHigh));

            if ( r > 5 || g > 5 || b > 5 ) break;
        }
        // Walks down the column at that x from mid-height to the first non-white row; the y--
        // below then steps back to the last white row above it.
        for( y = halfHigh; y < height; y++ ) {
            r = Color.red(screenImage.getPixel(x, y));
            g = Color.green(screenImage.getPixel(x, y));
            b = Color.blue(screenImage.getPixel(x, y));

            if ( r < 250 || g < 250 || b < 250 )
              break;
        }
        y--;

        // Keep stepping right until we hit a non-white pixel
        for(; x < width; x++ ) {
            r = Color.red(screenImage.getPixel(x, y));
            g = Color.green(screenImage.getPixel(x, y));
            b = Color.blue(screenImage.getPixel(x, y));
            if ( r < 250 || g < 250 || b < 250 )
                break;
        }
        int greyEdge = x;

        // If that row is white all the way to the image's edge, the image width is returned.
        return greyEdge;
    }

    protected int findRackTop(Bitmap screenImage, int boardExtent) {
        int width = screenImage.getWidth();
        int height = screenImage.getHeight();
        int halfHigh = height / 2;
        int x;
        int r, g, b;

        for( x = 0; x < width / 2; x++ ) {
            r = Color.red(screenImage.getPixel(x, halfHigh));
            g = Color.green(screenImage.getPixel(x, halfHigh));
            b = Color.blue(screenImage.getPixel(x, halfHigh));

            if ( r > 5 || g > 5 || b > 5 ) break;
        }
        // Right-hand scan limit mirroring the dark left margin; e.g. width 1080 with x 20 gives
        // 1039.
        int eastBound = width-x*2-1;
        int y;
        for( y = halfHigh; y < height; y++ ) {
            r = Color.red(screenImage.getPixel(x, y));
            g = Color.green(screenImage.getPixel(x, y));
            b = Color.blue(screenImage.getPixel(x, y));

            if ( r < 250 || g < 250 || b < 250 )
                break;
        }

        // Climb while rows hold non-white pixels; stop on the row below the
        // first all-white row above the board's extent.
        int startX = x;
        y--;
        // Bounded by boardExtent, so the climb never enters the board; if it gets that far,
        // boardExtent itself is returned.
        while( y > boardExtent ) {
            boolean checkNextLine = false;
            for( x = startX; x < eastBound; x++) {
                r = Color.red(screenImage.getPixel(x, y));
                g = Color.green(screenImage.getPixel(x, y));
                b = Color.blue(screenImage.getPixel(x, y));
                if ( r < 250 || g < 250 || b < 250 )
                {
                   checkNextLine = true;
                   break;
                }
            }
            if ( checkNextLine ) {
                y--;
                continue;
            } else
                y++;
            break;
        }

        return y;
    }

    /*
     Returns the distance from top down to the first light row below the rack's border.
     */
    protected int findRackBottom(Bitmap img, int left, int top) {
        int h = img.getHeight();

        // Samples the column 2*scale right of the rack's left edge; e.g. scale 3 gives left+6.
        int x = (int)(left + scale*2);
        int y = top;
        int r, g, b;

        while( y < h-1 ) {
            r = Color.red(img.getPixel(x, y));
            g = Color.green(img.getPixel(x, y));
            b = Color.blue(img.getPixel(x, y));
            if ( r < 250 || g < 250 || b < 250 ) {
                break;
            }
            y++;
        }
        // Skips (int)(scale+1) rows past the border just found before looking for a light row, one
        // with all channels above 190.
        y += (int)(scale + 1);

        while( y < h-1 ) {
            r = Color.red(img.getPixel(x, y));
            g = Color.green(img.getPixel(x, y));
            b = Color.blue(img.getPixel(x, y));
            if ( r > 190 && g > 190 && b > 190 )
                break;
            y++;
        }

        // If no such row appears before h-1, the height runs down to that row.
        return y - top;
    }

    public ArrayList getUnknownTiles() { return unknownTiles; }

    public Tile [] readRack(Bitmap screenshot, int boardExtent, ScreenInsets insets, List candidates, float pixelDensity) {
        scale = pixelDensity;
        // Always seven slots; slots without a tile get letter ' '.
        Tile[] rack = new Tile[7];

        int left = findRackLeft(screenshot);
        int top = findRackTop(screenshot, boardExtent);
        // Needs left and top, so these three calls must run in this order.
        int dt = findRackBottom(screenshot, left, top);

        // Each slot is dt pixels square; the row halfway down is sampled to
        // find where a tile starts inside its slot.
        int margin = dt / 2;
        int cellSize = dt;
        int offsetY = top + margin;
        int offsetX = left;

        unknownTiles.clear();
        int tileIdx = 0;
        for (int col = 0; col < rack.length; col++) {

            // Advance right until the first non-white pixel, at most half a slot.
            int advanceAmt = 0;
            int cutX = offsetX;
            // The break comes before the increment, so advanceAmt stops at the first non-white
            // pixel on the sample row. E.g. dt 100 gives margin 50, and a tile edge 12 px in gives
            // advanceAmt 12.
            for( ; advanceAmt < margin && cutX < screenshot.getWidth() - 1; advanceAmt++ ) {
                cutX = offsetX + advanceAmt;
                int r = Color.red(screenshot.getPixel(offsetX + advanceAmt, offsetY));
                int g = Color.green(screenshot.getPixel(offsetX + advanceAmt, offsetY));
                int b = Color.blue(screenshot.getPixel(offsetX + advanceAmt, offsetY));
                if ( r < 250 || g < 250 || b < 250 ) break;
            }

            // Reaching half a slot or the image's right edge means the slot is empty. The next
            // slot then starts a plain cellSize further on, with no gap added.
            if ( advanceAmt >= margin || cutX >= screenshot.getWidth() - 1) {
                // No tile found in this slot
                Tile tile = new Tile();
                tile.letter = ' ';
                rack[col] = tile;
                offsetX += cellSize;
                continue;
            }
            cutX = offsetX + advanceAmt;

            // The crop starts at the tile's edge and is narrowed by advanceAmt so it ends where
            // the slot does; e.g. 88×100 for the example above.
            Bitmap tile = Bitmap.createBitmap(screenshot,
                    cutX, top,
                    cellSize - advanceAmt, cellSize);

            try {
                rack[col] = recognizer.recognizeTile(tile, screenshot.getWidth(), true, candidates);
            } catch (Exception e) {
                // Any failure in recognition becomes '?', so the tile is saved and listed below.
                rack[col] = new Tile();
                rack[col].letter = '?';
            }

            if (rack[col].letter == '?') {
                String filename = Integer.toString(tileIdx++) + "URackTile.png";

                // The saved image is taken at cutX, the same region as the tile crop.
                Bitmap original = Bitmap.createBitmap(screenshot,
                    cutX, top,
                    cellSize - advanceAmt, cellSize);
                BitmapUtils.savePng(context, filename, original);
                original.recycle();

                // Uses the crop before it is recycled below.
                boolean looksBlank = !TileImageUtils.hasLetterStrokes(tile);

                // Read before the next slot's recognizeTile call resets it; it is null when no
                // letter matching ran for this tile.
                int[] pixels = recognizer.getPixels();

                // Rack tiles are recorded with 0 and the slot index in the places where BoardGrid
                // passes column and row.
                UnknownTile unknown = new UnknownTile(filename, 0, col, false, looksBlank, false, pixels);
                unknownTiles.add(unknown);
            }

            tile.recycle();
            // The next slot starts a cell plus a 2*scale gap past this cut; e.g. scale 3 and
            // cellSize 100 move it 106 px.
            offsetX = cutX + cellSize + (int)(scale*2);
        }

        return rack;
    }

}
