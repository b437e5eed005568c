/*
 * Classifies tile images by testing pixel colours at fixed fractional positions, and turns a tile
 * into a black-and-white mask of its strokes. binarizeRegion and isolateColor both threshold every
 * pixel to Color.BLACK or Color.WHITE. They then keep only the black pixels that floodFill reaches
 * from a horizontal band between 56.25% and 62.5% of the height, so strokes not touching that band
 * are dropped. The probe tests count how many sample points pass the colour predicates below.
 * Pixel arrays are row-major and indexed y * width + x, and nothing is kept between calls.
 */
package app.quanodex;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

/**
 * Pixel tests, binarization and flood fill for tile bitmaps.
 */
public abstract class BoardDetector {

    /**
     * Per-channel tolerance used by isolateColor: a channel matches only when it differs from the
     * target by strictly less than 20, so red 219 against a target of 200 matches and red 220 does
     * not.
     */
    private static final int MAX_COLOR_DISTANCE = 20;

    /**
     * left, top, right and bottom are inclusive bounds; pixels outside them become white without
     * being tested. pix must hold at least width * height values, and the result is a new array of
     * the same size.
     */
    public static int[] binarizeRegion(int[] pix, int width, int height, int left, int top, int right, int bottom) {
        int[] isBlack = new int[width * height];

        //inside the region, near-black pixels and a few fixed stroke colours become black; everything else white
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pixel = pix[y * width + x];
                // Because the bounds are inclusive, a caller passing right = width and bottom =
                // height leaves no pixel outside the region.
                if (x < left || x > right || y < top || y > bottom) {
                    isBlack[y * width + x] = Color.WHITE;
                } else {
                    int blue = Color.blue(pixel);
                    int green = Color.green(pixel);
                    int red = Color.red(pixel);
                    // The first test ignores green, so any pixel with red and blue both under 10
                    // is black; the other three need every channel inside a narrow open range.
                    if ((blue < 10 && red < 10) ||
                            (blue <24 && blue > 14 && red < 22 && red > 12 && green < 71 && green > 61) ||
                            (blue > 245 && red < 88 && red > 78 && green < 149 && green > 139) ||
                            (blue > 245 && red < 105 && red > 95 && green < 185 && green > 175))
                        isBlack[y * width + x] = Color.BLACK;
                    else
                        isBlack[y * width + x] = Color.WHITE;
                }
            }
        }

        //flood-fill the black pixels reachable from a band just below the centre
        boolean[] connectedToCenterWhitespace = new boolean[width * height];
        // For a 32×32 tile the seed rows are 18 and 19, and the columns run from 3 while x < 28.8,
        // that is 3 to 28; the horizontal margin is taken from height, not width.
        for (int y = (int) (height * 0.5625); y < (int) (height * 0.625); ++y) {
            for (int x = (int) (height * 0.1); x < width - (height * 0.1); ++x) {
                // Color.BLACK has blue 0 and Color.WHITE has blue 255, so a blue of 0 picks out
                // the black pixels of the mask.
                if (Color.blue(isBlack[y * width + x]) == 0) {
                    // The same visited array is passed in and returned, so marks build up across
                    // seeds; a seed that an earlier fill already reached only marks itself again.
                    connectedToCenterWhitespace = floodFill(isBlack, width, height, connectedToCenterWhitespace, x, y);
                }
            }
        }

        //every pixel not reached by the fill becomes white
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (!connectedToCenterWhitespace[y * width + x]) {
                    isBlack[y * width + x] = Color.WHITE;
                }
            }
        }

        return isBlack;
    }

    /**
     * Follows the same pipeline as binarizeRegion, but builds the mask from distance to one target
     * colour over the whole image, with no region bounds.
     */
    public static int[] isolateColor(int[] pix, int width, int height, int targetRed, int targetGreen, int targetBlue) {
        int[] isTargetColor = new int[width * height];

        //pixels close to the target colour on every channel become black, everything else white
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pixel = pix[y * width + x];
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                int red = Color.red(pixel);
                if (Math.abs(red - targetRed) < MAX_COLOR_DISTANCE && Math.abs(green - targetGreen) < MAX_COLOR_DISTANCE &&
                        Math.abs(blue - targetBlue) < MAX_COLOR_DISTANCE)
                    isTargetColor[y * width + x] = Color.BLACK;
                else
                    isTargetColor[y * width + x] = Color.WHITE;
            }
        }

        //flood-fill the black pixels reachable from a band just below the centre
        boolean[] connectedToCenterWhitespace = new boolean[width * height];
        for (int y = (int) (height * 0.5625); y < (int) (height * 0.625); ++y) {
            for (int x = (int) (height * 0.1); x < width - (height * 0.1); ++x) {
                if (Color.blue(isTargetColor[y * width + x]) == 0) {
                    connectedToCenterWhitespace = floodFill(isTargetColor, width, height, connectedToCenterWhitespace, x, y);
                }
            }
        }

        //every pixel not reached by the fill becomes white
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (!connectedToCenterWhitespace[y * width + x]) {
                    isTargetColor[y * width + x] = Color.WHITE;
                }
            }
        }

        return isTargetColor;
    }

    /**
     * Depth-first fill over 4-neighbours using an explicit stack instead of recursion, so a large
     * region cannot overflow the call stack. A pixel is marked when it is popped, not when it is
     * pushed, so it may be pushed twice before that; popping it again is harmless.
     */
    private static boolean[] floodFill(int[] pix, int w, int h,
                                       boolean[] connectedToCenterWhitespace, int x, int y) {
        Stack queue = new Stack();
        queue.push(y * w + x);

        while (!queue.isEmpty()) {
            int pos = (int) queue.pop();
            x = pos % w;
            y = pos / w;
            connectedToCenterWhitespace[pos] = true;

            if (x > 0 && !connectedToCenterWhitespace[pos - 1] && Color.blue(pix[pos - 1]) == 0)
                queue.push(pos - 1);
            // Right and down steps are taken only from x < w - 2 and y < h - 2.
            if (x < w - 2 && !connectedToCenterWhitespace[pos + 1] && Color.blue(pix[pos + 1]) == 0)
                queue.push(pos + 1);
            if (y > 0 && !connectedToCenterWhitespace[pos - w] && Color.blue(pix[pos - w]) == 0)
                queue.push(pos - w);
            if (y < h - 2 && !connectedToCenterWhitespace[pos + w] && Color.blue(pix[pos + w]) == 0)
                queue.push(pos + w);
        }

        return connectedToCenterWhitespace;
    }

    /**
     * Copies the whole bitmap into an array with stride w and delegates to the array overload.
     */
    public static boolean hasMarker(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        return hasMarker(pix, w, h);
    }

    public static boolean hasMarker(int[] pix, int w, int h) {
        // The probe window runs from 75% to 90% of the width, inclusive, and from 75% to just
        // under 80% of the height. For 32×32 that is columns 24 to 28 and rows 24 and 25, and any
        // dark or blue pixel there returns true.
        for (int x = (int) (w * 0.75); x <= w * 0.9; ++x) {
            for (int y = (int) (h * 0.75); y < h * 0.8; ++y) {
                if (isDarkPixel(pix, w, h, x, y) || isBluePixel(pix, w, h, x, y))
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests the middle row, not a column. For w = 32 that covers x from 6 to 25; on a binarized
     * mask the dark pixels are exactly the black ones.
     */
    public static boolean isEmptyColumn(int[] pixels, int w, int h) {
        //the middle row between 20% and 80% of the width must hold no dark pixel
        for (int x = (int) (w * 0.2); x <= w * 0.8; ++x) {
            if (isDarkPixel(pixels, w, h, x, h / 2))
                return false;
        }
        return true;
    }

    /**
     * Probes the top centre at 10% of the height and the middle row at 15% and 85% of the width.
     * Two or three tan probes mean the tile is not empty.
     */
    public static boolean isEmptyTile(int[] pixels, int w, int h) {
        //at most one of the three sample points may be tan
        int tanPoints = 0;
        if (isTanPixel(pixels, w, h, w / 2, (int) (h * 0.10))) ++tanPoints;
        if (isTanPixel(pixels, w, h, (int) (w * 0.15), h / 2)) ++tanPoints;
        if (isTanPixel(pixels, w, h, (int) (w * 0.85), h / 2)) ++tanPoints;
        return tanPoints <= 1;
    }

    /**
     * Cuts the central 80% of the width and 60% of the height, starting at 10% and 15%; for
     * 100×100 that is an 80×60 crop at (10,15). Only the cropped bitmap is recycled, because the
     * parameter is reassigned.
     */
    public static boolean isBlankCrop(Bitmap bitmapCrop) {
        int w = bitmapCrop.getWidth();
        int h = bitmapCrop.getHeight();
        int left = (int) (w * 0.10);
        int top = (int) (h * 0.15);
        int cropWidth = (int) (w * 0.80);
        int cropHeight = (int) (h * 0.60);
        bitmapCrop = Bitmap.createBitmap(bitmapCrop, left, top, cropWidth, cropHeight);
        int[] pixels = new int[cropWidth * cropHeight];
        bitmapCrop.getPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);
        boolean result = isBlankPixels(pixels, cropWidth, cropHeight);
        bitmapCrop.recycle();
        return result;
    }

    /**
     * Uses the same three probe points as isEmptyTile, but counts misses of the light colour; one
     * miss is tolerated.
     */
    public static boolean isBlankPixels(int[] pixels, int w, int h) {
        //at most one of the three sample points may miss the light colour
        int tolerances = 0;
        if (!isLightPixel(pixels, w, h, w / 2, (int) (h * 0.10))) ++tolerances;
        if (!isLightPixel(pixels, w, h, (int) (w * 0.15), h / 2)) ++tolerances;
        if (!isLightPixel(pixels, w, h, (int) (w * 0.85), h / 2)) ++tolerances;
        return tolerances <= 1;
    }

    /**
     * w and h only index the array; all three thresholds are strict.
     */
    public static boolean isBluePixel(int[] pixels, int w, int h, int x, int y) {
        int pixel = pixels[y * w + x];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        if (red < 90 && green < 90 && blue > 240)
            return true;
        else
            return false;
    }

    /**
     * Red must lie strictly between 205 and 225, green be above 225 and blue above 230.
     */
    public static boolean isLightPixel(int[] pixels, int w, int h, int x, int y) {
        int pixel = pixels[y * w + x];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        if (red > 205 && red < 225 && green > 225 && blue > 230)
            return true;
        else
            return false;
    }

    public static boolean isDarkPixel(int[] pixels, int w, int h, int x, int y) {
        int pixel = pixels[y * w + x];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        if (red < 90 && green < 90 && blue < 90)
            return true;
        else
            return false;
    }

    /**
     * All three bands need red above 220. They differ in the green floor and the blue range, and
     * the second and third overlap for blue from 101 to 119.
     */
    public static boolean isTanPixel(int[] pixels, int w, int h, int x, int y) {
        int pixel = pixels[y * w + x];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        if (red > 220 && green > 200 && blue > 160 && blue < 210)
            return true;
        else if (red > 220 && green > 190 && blue > 55 && blue < 120)
            return true;
        else if (red > 220 && green > 190 && blue > 100 && blue < 180)
            return true;
        else
            return false;
    }

    /**
     * Reads the single pixel at x = 0 on the middle row.
     */
    public static boolean hasContentAtEdge(Bitmap bitmap) {
        //true unless the left-edge pixel at mid-height is near white
        int pixel = bitmap.getPixel(0, bitmap.getHeight() / 2);
        return (Color.red(pixel) <= 250 || Color.green(pixel) <= 250 || Color.blue(pixel) <= 250);
    }


}
