package board.recognition;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;

/**
 * Classifies a tile image as ' ' (premium check), '.' (dot check), the nearest candidate letter,
 * or '?' when no candidate is closer than 20000.
 */
public class TileRecognizer
{
    /**
     * Cleared for each tile and set when letter matching runs, so getPixels returns the last
     * tile's values, or null.
     */
    private int [] pixels;

    private char matchLetter(int [] pixels, List candidates) {
        char bestInitial = '?';
        // A distance of 20000 or more never wins, and on a tie the first candidate is kept.
        int minDist = 20000;

        Iterator iter = candidates.iterator();
        while( iter.hasNext() ) {
            LetterCandidate cand = (LetterCandidate)iter.next();
            int dist = cand.distanceTo(pixels);
            if ( dist < minDist ) {
                minDist = dist;
                bestInitial = cand.getLetter();
            }
        }

        return bestInitial;
    }

    protected int [] getPixels() {
        return pixels;
    }

    public Tile recognizeTile(Bitmap image, int screenWidth, boolean rack, List candidates) {
        Tile tile = new Tile();
        pixels = null;
        tile.letter = '?';

        // 32x32 copy of the tile, used for the blue sample check.
        Bitmap normalized = BitmapUtils.scaleBitmap(image, 32, 32);

        int w = image.getWidth();
        int h = image.getHeight();
        int [] source = new int[w*h];
        image.getPixels(source, 0, w, 0, 0, w, h);

        if (TileImageUtils.isPremiumTile(normalized)) {
            tile.letter = ' ';
        } else {
            int left = 0;
            int top = 0;
            // cleanMask treats the bounds inclusively, so these cover the whole tile.
            int right = w;
            int bottom = h;
            int[] mask = TileImageUtils.cleanMask(source, w, h, left, top, right, bottom, false);
            if (TileImageUtils.isDotTile(mask, image.getWidth(), image.getHeight())) {
                tile.letter = '.';
            } else {
                // Reduce the mask to grid values and match them against the candidates
                pixels = BitmapUtils.computeGridDensities(mask, image.getWidth(),
                    image.getHeight(), 5);
                tile.letter = matchLetter(pixels, candidates);
            }
        }

        // For board tiles that are not empty, record the negated pattern check.
        if ( !rack && tile.letter != ' ' ) {
            tile.blank = !TileImageUtils.hasLetterStrokes(image);
        }
        // Recycled only after isPremiumTile, which is its only reader.
        normalized.recycle();

        return tile;
    }

}
