package app.scan;

import app.scoring.LanguageRules;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

import app.board2.Tile;
import app.log.LetterCandidate;

/**
 * Classifies a tile image by comparing its pixel features to training
 * samples and checking the tile colors for special markers.
 */
public class TileClassifier {

    private LanguageRules settings;

    // Pixel features of the last classified tile.
    private int[] histogram;

    /**
     * Holds the features of the last tile read; null when it did not reach the letter step.
     */
    protected int[] getHistogram() {
        return histogram;
    }

    public TileClassifier(LanguageRules rules) {
        settings = rules;
    }

    /**
     * The result letter is ' ' for an empty square, '.' for a tile with no letter, and '?' when
     * unmatched or ambiguous. Color checks use the 32-pixel copy; binarizing and the accent marker
     * checks use the full-size image.
     */
    public Tile recognize(Bitmap image, List<LetterCandidate> candidates) {
        Tile tile = new Tile();
        histogram = null;
        tile.letter = '?';

        // Create a copy of the tile scaled to 32 pixels wide and tall for analysis.
        Bitmap tmp = app.log.BitmapUtils.scaleBitmap(image, 32, 32);

        // No cream color at the sampled edge points means the square is empty.
        if (TileColorUtils.hasCreamEdge(tmp)) {
            // Empty square.
            tile.letter = ' ';
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            int startX = 0;
            int startY = 0;
            int endX = width;
            int endY = height;
            // The crop region spans the whole image, so every pixel goes through the threshold.
            Bitmap image2 = TileColorUtils.cropAndBinarize(image, startX, startY, endX, endY);

            // Check if the processed tile has no letter.
            if (TileColorUtils.isBlankTile(image2)) {
                tile.letter = '.';
            } else {
                // Get the pixel ratios of the tile.
                final int sections = 5;
                this.histogram = app.log.BitmapUtils.getPixelFeatures(image2, sections);
                tile.letter = classify(this.histogram, candidates);
                if (tile.letter == '?')
                {
                    String ratios = "Unknown Tile [";
                    for (int i=0; i<histogram.length; i++) {
                        ratios = ratios + histogram[i];
                        if (i<histogram.length-1) {
                            ratios = ratios + (", ");
                        }
                    }
                    Log.w("ratio", ratios + "]");
                }
                // A red pixel marks these letters as ambiguous. The read letter moves to
                // placeholder and letter becomes '?', so the accent checks below cannot match.
                if (tile.letter == 'C' || tile.letter == 'F' || tile.letter == 'I' || tile.letter == 'L' || tile.letter == 'P') {
                    if (TileColorUtils.hasRedPixel(tmp)) {
                        tile.placeholder = tile.letter;
                        tile.letter = '?';
                    }
                }
                if (settings.hasUmlauts()) {
                    if (tile.letter == 'A' && TileColorUtils.hasTopMarker(image)) {
                        tile.letter = 'Ä';
                    } else if (tile.letter == 'O' && TileColorUtils.hasTopMarker(image)){
                        tile.letter = 'Ö';
                    } else if (tile.letter == 'U' && TileColorUtils.hasTopMarker(image)){
                        tile.letter = 'Ü';
                    }
                }
                if (settings.hasTildeN()) {
                    if (tile.letter == 'N' && TileColorUtils.hasTopMarker(image)) {
                        tile.letter = 'Ñ';
                    }
                }
                if (settings.hasCedilla()) {
                    if (tile.letter == 'C' && TileColorUtils.hasBottomBorder(image)) {
                        tile.letter = 'Ç';
                    }
                }
            }
            image2.recycle();
        }

        // Check if the tile is a blank tile.
        if (tile.letter != ' ') {
            // Set for every non-empty square, including '.' and '?' tiles. A missing top-right
            // marker means a blank tile.
            tile.blank = !TileColorUtils.hasTopRightMarker(tmp);
        }

        // tmp is recycled only after the last check that reads it.
        tmp.recycle();
        return tile;
    }

    /**
     * Picks the nearest candidate. A distance must be below 20000 to count, ties keep the earlier
     * candidate, and an empty list yields '?'.
     */
    private char classify(int[] histogram, List<LetterCandidate> images)
    {
        char letter = '?';
        int minDistance = 20000;

        for (LetterCandidate image : images)
        {
            int distance = image.distanceTo(histogram);
            if (distance < minDistance)
            {
                minDistance = distance;
                letter = image.getLetter();
            }
        }

        return letter;
    }
}
