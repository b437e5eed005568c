/*
 * Turns one tile image into a Tile. A grid-border test marks empty squares with ' '; otherwise a
 * 32x32 binarised crop is either judged blank ('.') or reduced to a pixel-feature vector and
 * matched to the nearest LetterCandidate. Red-marked letters become '?' with the match kept as
 * placeholder, and language rules add diacritics from mark tests. Every tile except ' ' gets blank
 * set from the absence of an upper-right mark.
 */
package app.vision;

import android.graphics.Bitmap;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.scoring.LanguageRules;

import java.util.Iterator;
import java.util.List;

public class TileClassifier {
    private int[] features;

    private LanguageRules settings;


    public TileClassifier(LanguageRules s) {
        settings = s;
    }


    /**
     * Nearest-neighbour pick: returns the letter of the candidate with the smallest distance below
     * 20000, with the first candidate winning ties. It returns '?' for an empty list or when no
     * distance is below 20000.
     */
    private char matchLetter(int[] features, List usedTiles) {

        int min = 20000;
        char letter = '?';

        Iterator it = usedTiles.iterator();
        while (it.hasNext()) {
            LetterCandidate candidate = (LetterCandidate) it.next();
            int dist = candidate.distanceTo(features);
            if (dist < min) {
                min = dist;
                letter = candidate.getLetter();
            }
        }

        return letter;
    }


    protected int[] getFeatures() {
        return features;
    }


    public Tile recognize(Bitmap bitmapSource, List usedTiles) {
        Tile tile = new Tile();
        // Reset on every call, so getFeatures never returns the previous tile's vector.
        features = null;
        tile.letter = '?';
        if (ImageFilters.hasGridBorder(bitmapSource)) {
            tile.letter = ' ';

        } else {
            Bitmap bm = ImageFilters.binarizeRegion(bitmapSource, 0, 0, 32, 32);
            if (ImageFilters.isRowEmpty(bm)) {
                tile.letter = '.';
            } else {
                features = BitmapUtils.getPixelFeatures(bm, 5);
                tile.letter = matchLetter(features, usedTiles);
            }
            // Only these six letters undergo the red-mark test, and a hit hides the letter behind
            // '?' while keeping it in placeholder.
            if (tile.letter == 'C' || tile.letter == 'F' || tile.letter == 'I'
                    || tile.letter == 'L' || tile.letter == 'P' || tile.letter == 'V') {
                if (ImageFilters.hasRedMark(bitmapSource)) {
                    tile.placeholder = tile.letter;
                    tile.letter = '?';
                }
            }
            // Each diacritic check runs only on its base letter. A C already turned into '?' by
            // the red mark skips the cedilla test.
            if (settings.hasUmlauts()) {
                if (tile.letter == 'A' && ImageFilters.hasUpperLeftMark(bitmapSource)) {
                    tile.letter = '\u00C4';
                } else if (tile.letter == 'O' && ImageFilters.hasUpperLeftMark(bitmapSource)) {
                    tile.letter = '\u00D6';
                } else if (tile.letter == 'U' && ImageFilters.hasUpperLeftMark(bitmapSource)) {
                    tile.letter = '\u00DC';
                }
            }
            if (settings.hasTildeN()) {
                if (tile.letter == 'N' && ImageFilters.hasUpperLeftMark(bitmapSource))
                    tile.letter = '\u00D1';
            }
            if (settings.hasCedilla()) {
                if (tile.letter == 'C') {
                    if (ImageFilters.hasBottomEdge(bitmapSource))
                        tile.letter = '\u00C7';
                }
            }
            bm.recycle();
        }

        // blank is computed for '.' and '?' results too; only grid-border squares skip it.
        if (tile.letter != ' ')
            tile.blank = !ImageFilters.hasUpperRightMark(bitmapSource);
        return tile;
    }


}
