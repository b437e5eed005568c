/*
 * Detects which power-up, if any, marks a board tile by sampling four pixels near its corners and
 * testing them against fixed colour ranges.
 */
package app.board;

import android.graphics.Bitmap;

public abstract class PowerUpDetector {
    public enum PowerUp {
        NO_POWER_UP,
        WORD_RADAR,
        WORD_RADAR_SUPERCHARGED,
        WORD_CLUE,
        WORD_CLUE_SUPERCHARGED
    }

    /**
     * Three of the four samples are enough, so one off-colour corner does not stop a match.
     */
    public static boolean atLeastThreeMatch(int a, int b, int c, int d, ColorRange range) {
        int matches = 0;
        if (range.matchesPixel(a)) matches++;
        if (range.matchesPixel(b)) matches++;
        if (range.matchesPixel(c)) matches++;
        if (range.matchesPixel(d)) matches++;
        return (matches >= 3);
    }

    /**
     * Samples are taken at fixed fractions of the tile size and must lie inside the bitmap; e.g.
     * left 10, top 20, width and height 100 give x 17 and 105, y 29 and 112.
     */
    public static PowerUp detectPowerUp(Bitmap source, int left, int top, int width, int height) {

        PowerUp result = PowerUp.NO_POWER_UP;

        // sample pixels near the four corners of the tile
        int leftIndex = left + (int) (width * 0.075);
        int rightIndex = left + (int) (width * 0.95);
        int topIndex = top + (int) (height * 0.09);
        int bottomIndex = top + (int) (height * 0.9225);
        int pixelA = source.getPixel(leftIndex, topIndex);
        int pixelB = source.getPixel(rightIndex, topIndex);
        int pixelC = source.getPixel(leftIndex, bottomIndex);
        int pixelD = source.getPixel(rightIndex, bottomIndex);
        // Ranges are tried in this order and the first with three matching corners decides;
        // otherwise NO_POWER_UP is returned.
        if (atLeastThreeMatch(pixelA, pixelB, pixelC, pixelD, ColorRange.greenTone()))
        {
            result = PowerUp.WORD_RADAR;
        }
        else if (atLeastThreeMatch(pixelA, pixelB, pixelC, pixelD, ColorRange.blueTone()))
        {
            result = PowerUp.WORD_CLUE;
        }
        else if (atLeastThreeMatch(pixelA, pixelB, pixelC, pixelD, ColorRange.deepGreenTone()))
        {
            result = PowerUp.WORD_RADAR_SUPERCHARGED;
        }
        else if (atLeastThreeMatch(pixelA, pixelB, pixelC, pixelD, ColorRange.deepBlueTone()))
        {
            result = PowerUp.WORD_CLUE_SUPERCHARGED;
        }
        return result;
    }
}
