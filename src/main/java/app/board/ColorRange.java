package app.board;

import android.graphics.Color;

/**
 * A ColorRange represents a range of colors that can be searched for in an image.
 * The range describes a range of red, green, and blue values.
 */
public class ColorRange {

    private final int redMin;
    private final int redMax;
    private final int greenMin;
    private final int greenMax;
    private final int blueMin;
    private final int blueMax;

    /**
     * Creates a new color range containing the given boundaries.
     *
     * @param redMin   the min red value (inclusive)
     * @param redMax   the max red value (inclusive)
     * @param greenMin the min green value (inclusive)
     * @param greenMax the max green value (inclusive)
     * @param blueMin  the min blue value (inclusive)
     * @param blueMax  the max blue value (inclusive)
     */
    public ColorRange(int redMin, int redMax,
                      int greenMin, int greenMax, int blueMin, int blueMax) {
        this.redMin = redMin;
        this.redMax = redMax;
        this.greenMin = greenMin;
        this.greenMax = greenMax;
        this.blueMin = blueMin;
        this.blueMax = blueMax;
    }

    public static ColorRange paleTone() {
        return new ColorRange(200, 255, 230, 255, 240, 255);
    }

    public static ColorRange yellowTone() {
        return new ColorRange(240, 255, 220, 255, 220, 255);
    }

    public static ColorRange creamTone() {
        return new ColorRange(200, 255, 230, 255, 230, 255);
    }

    public static ColorRange paleYellowTone() {
        return new ColorRange(240, 255, 225, 255, 200, 255);
    }

    public static ColorRange greyTone() {
        return new ColorRange(235, 255, 235, 255, 235, 255);
    }

    public static ColorRange brownTone() {
        return new ColorRange(175, 200, 99, 114, 160, 175);
    }

    public static ColorRange beigeTone() {
        return new ColorRange(220, 255, 235, 255, 190, 255);
    }

    /**
     * Same bounds as paleYellowTone.
     */
    public static ColorRange ivoryTone() {
        return new ColorRange(240, 255, 225, 255, 200, 255);
    }

    /**
     * The narrowest of the light ranges: every channel must be 250 to 255.
     */
    public static ColorRange whiteTone() {
        return new ColorRange(250, 255, 250, 255, 250, 255);
    }

    public static ColorRange lightGreyTone() {
        return new ColorRange(245, 255, 245, 255, 245, 255);
    }

    public static ColorRange blueTone() {
        return new ColorRange(190, 220, 165, 195, 230, 255);
    }

    public static ColorRange deepBlueTone() {
        return new ColorRange(147, 167, 117, 137, 218, 238);
    }

    public static ColorRange greenTone() {
        return new ColorRange(180, 215, 200, 240, 130, 170);
    }

    public static ColorRange deepGreenTone() {
        return new ColorRange(90, 123, 160, 175, 85, 115);
    }

    public static ColorRange darkRedTone() {
        return new ColorRange(130, 150, 165, 185, 45, 85);
    }

    /**
     * Alpha is ignored, so pixels with the same RGB match alike whatever their transparency.
     */
    public boolean matchesPixel(int pixel) {
        return matchesRgb(
                Color.red(pixel),
                Color.green(pixel),
                Color.blue(pixel));
    }

    /**
     * A channel whose min exceeds its max matches nothing. Example: paleTone accepts (220, 240,
     * 250) but rejects (220, 229, 250), because green is below 230.
     */
    public boolean matchesRgb(int r, int g, int b) {
        return ((redMin <= r) && (redMax >= r) &&
                (greenMin <= g) && (greenMax >= g) &&
                (blueMin <= b) && (blueMax >= b));
    }
}
