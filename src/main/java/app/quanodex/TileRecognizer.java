/*
 * Turns one tile bitmap into a Tile whose letter is one of four results. It is ' ' when
 * BoardDetector's tan probes call the tile empty and '.' when the binarized stroke mask has no
 * dark pixel across its middle row. Otherwise it is the alphabet candidate nearest to the tile's
 * grid densities, with '?' when none comes close enough. The densities of the last matched tile
 * stay in a field for callers to read through getPixels after recognizeTile returns, so
 * overlapping calls on one instance would share that field.
 */
package app.quanodex;

import android.graphics.Bitmap;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;

import java.util.Iterator;
import java.util.List;

/**
 * Tile recognition
 */
public class TileRecognizer {

    /**
     * Linear scan that keeps the smallest distance. The strict comparison keeps the first of equal
     * scores: distances 500, 300 and 300 pick the second candidate. A candidate must score below
     * 20000, so an empty alphabet or all-high scores leave '?'.
     */
    private char matchBestGlyph(int[] pixels, List alphabet) {
        char bestMatch = '?';
        int lowestDistance = 20000;
        for(Iterator patterns = alphabet.iterator(); patterns.hasNext();) {
            Object obj = patterns.next();
            LetterCandidate candidate = (LetterCandidate) obj;
            int distance = candidate.distanceTo(pixels);
            if(distance < lowestDistance) {
                lowestDistance = distance;
                bestMatch = candidate.getLetter();
            }
        }
        return bestMatch;
    }

    /**
     * Cleared for each tile and set when it reaches glyph matching, so after an empty tile it is
     * null.
     */
    private int[] pixels;

    /**
     * Returns null when the latest tile never reached glyph matching.
     */
    protected int[] getPixels() {
        return pixels;
    }

    public Tile recognizeTile(Bitmap bitmapTileA, List alphabet) {
        Tile tile = new Tile();
        // Reset before any test so that features from a previous tile cannot be read for this one.
        pixels = null;
        tile.letter = '?';
        int bitmapWidth = bitmapTileA.getWidth();
        int bitmapHeight = bitmapTileA.getHeight();

        int[] cropPixels = new int[bitmapWidth * bitmapHeight];
        bitmapTileA.getPixels(cropPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

        // Runs on the raw colour pixels before binarizing; binarizeRegion gets bounds equal to the
        // full size, so every pixel is thresholded.
        if (BoardDetector.isEmptyTile(cropPixels, bitmapWidth, bitmapHeight)) {
            tile.letter = ' ';
        } else {
            //Binarize on black strokes and recognize by glyph
            int[] binarizedPixels = BoardDetector.binarizeRegion(cropPixels, bitmapWidth, bitmapHeight,
                    0, 0, bitmapWidth, bitmapHeight);

            //is this Tile actually empty?
            if (BoardDetector.isEmptyColumn(binarizedPixels, bitmapWidth, bitmapHeight))
                tile.letter = '.';
            else {
                //only bother looking for letters, if there are strokes
                pixels = BitmapUtils.computeGridDensities(
                        binarizedPixels, bitmapWidth, bitmapHeight, 5);
                // Only this branch fills the pixels field.
                tile.letter = matchBestGlyph(pixels, alphabet);
            }
        }
        // tile.blank is set for '.', '?' and matched letters as the inverse of hasMarker on the
        // raw pixels; a ' ' tile keeps Tile's default.
        if(tile.letter != ' ')
            tile.blank = !BoardDetector.hasMarker(cropPixels, bitmapWidth, bitmapHeight);
        return tile;
    }
}
