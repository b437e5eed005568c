/*
 * Static colour tests on cell images and screenshots, built on fixed RGB thresholds.
 * binarizeRegion makes a black-and-white copy and keeps only the dark regions 4-connected to rows
 * 18 and 19, marked through floodFillMask. The mark detectors sample fixed rows and columns with
 * the isInkPixel, isBlackPixel and isOrangePixel tests. hasThinMargin measures a colour band above
 * a screenshot's bottom inset.
 */
package app.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

import app.log.BitmapUtils;
import app.log.ScreenInsets;

public abstract class ImageFilters {

    /**
     * Bounds are inclusive. The bitmap must be at least 20 rows high, because rows 18 and 19 are
     * read.
     */
    public static Bitmap binarizeRegion(Bitmap bitmap, int xLeft, int yTop, int xRight, int yBottom) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap binarized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bitmap.getPixel(x, y);
                int red = Color.red(color);
                int blue = Color.blue(color);

                int newColor;
                if (x < xLeft || x > xRight) {
                    newColor = 255;
                } else if (y < yTop || y > yBottom) {
                    newColor = 255;
                } else if (blue > 200 || (blue < 25 && red < 100)) {
                    newColor = 0;
                } else {
                    newColor = 255;
                }

                binarized.setPixel(x, y, Color.argb(255, newColor, newColor,
                        newColor));
            }
        }

        /* mark the dark pixels connected to rows 18 and 19 */
        boolean fillMask[] = new boolean[width * height];
        for (int y = 18; y < 20; y++) {
            for (int x = 2; x < width - 2; x++) {
                int color = Color.blue(binarized.getPixel(x, y));
                if (color == 0) {
                    // One mask is filled in place for every black seed, so regions touching
                    // several seeds merge.
                    fillMask = floodFillMask(binarized, fillMask, x, y);
                }
            }
        }
        /* whiten everything that is not connected */
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (!fillMask[y * width + x]) {
                    binarized.setPixel(x, y, Color.argb(Color.alpha(-1), 255, 255, 255));
                }
            }
        }

        return binarized;
    }

    /**
     * Fills iteratively over pixels whose blue is exactly 0, using a stack of linear indexes. In a
     * 32-wide image, (5, 3) is 101, and 101 % 32 and 101 / 32 give back 5 and 3.
     */
    private static boolean[] floodFillMask(Bitmap bitmap, boolean[] fillMask, int startX, int startY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Stack stack = new Stack();
        stack.push(startY * width + startX);
        while (!stack.isEmpty()) {
            /* get the top pixel from the stack */
            int index = (Integer) stack.pop();
            int x = index % width;
            int y = index / width;
            fillMask[y * width + x] = true;

            /* check the top */
            if (y > 0 && !fillMask[(y - 1) * width + x] && Color.blue(bitmap.getPixel(x, y - 1)) == 0) {
                stack.push((y - 1) * width + x);
            }
            /* check the bottom, leaving out the last row */
            if (y + 1 < height - 1 && !fillMask[(y + 1) * width + x] && Color.blue(bitmap.getPixel(x, y + 1)) == 0) {
                stack.push((y + 1) * width + x);
            }
            /* check the left */
            if (x > 0 && !fillMask[y * width + (x - 1)] && Color.blue(bitmap.getPixel(x - 1, y)) == 0) {
                stack.push(y * width + (x - 1));
            }
            /* check the right, leaving out the last column */
            if (x + 1 < width - 1 && !fillMask[y * width + (x + 1)] && Color.blue(bitmap.getPixel(x + 1, y)) == 0) {
                stack.push(y * width + (x + 1));
            }
        }
        return fillMask;
    }

    /**
     * In a 32 by 32 image this checks columns 14 to 17 on row 30.
     */
    public static boolean hasBottomEdge(Bitmap bitmap) {

        int y = bitmap.getHeight() - 2;
        int xMid = bitmap.getWidth() / 2;
        for (int x = xMid - 2; x < xMid + 2; x++) {
            if (isInkPixel(bitmap, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In a 32-wide image this covers columns 8 to 15 on rows 4 to 6.
     */
    public static boolean hasUpperLeftMark(Bitmap bitmap) {

        boolean hasMark = false;
        int x = (int) (bitmap.getWidth() * 0.25);
        while (x < bitmap.getWidth() * 0.5) {
            for (int y = 4; y <= 6; y++) {
                if (isInkPixel(bitmap, x, y)) {
                    hasMark = true;
                    break;
                }
            }
            x++;
        }
        return hasMark;

    }

    /**
     * Returns at the first ink pixel on rows 4 to 6, from the middle column up to three columns
     * before the right edge.
     */
    public static boolean hasUpperRightMark(Bitmap bitmap) {
        int x;
        int y;
        for (y = 4; y <= 6; y++) {
            for (x = bitmap.getWidth() / 2; x < bitmap.getWidth() - 2; x++) {
                if (ImageFilters.isInkPixel(bitmap, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRowEmpty(Bitmap bitmap) {
        /* sample the middle row */
        int y = bitmap.getHeight() / 2;
        int maxX = (int) (bitmap.getWidth() * 0.75);
        // Only exact opaque black counts, from column 3 to three quarters of the width, inclusive.
        for (int x = 3; x <= maxX; x++) {
            if (isBlackPixel(bitmap, x, y)) {
                return false;
            }
        }
        return true;
    }

    /* true when none of the sampled pixels is orange */
    public static boolean hasGridBorder(Bitmap bitmap) {
        boolean result = true;
        int y = bitmap.getHeight() / 2;
        int x = bitmap.getWidth();
        // The bitmap needs at least 4 columns for the right-edge samples.
        if (isOrangePixel(bitmap, x / 2, 5) || isOrangePixel(bitmap, x / 4, 5) ||
                isOrangePixel(bitmap, x - 4, y - 1) || isOrangePixel(bitmap, x - 4, y) ||
                isOrangePixel(bitmap, x - 4, y + 1) || isOrangePixel(bitmap, x - 4, y + 2) ||
                isOrangePixel(bitmap, x - 3, y)) {
            result = false;
        }
        return result;
    }

    public static boolean isBlackPixel(Bitmap bitmap, int x, int y) {
        int black = 0xFF000000;
        // The whole ARGB value is compared, so any transparency or any non-zero colour channel
        // fails.
        if (black == bitmap.getPixel(x, y)) {
            return true;
        }
        return false;
    }

    public static boolean isInkPixel(Bitmap bitmap, int x, int y) {
        boolean isInk = false;
        int color = bitmap.getPixel(x, y);
        // Darkish pixels with any blue count as ink, and so do light pixels with red and green
        // above 210 and blue above 130.
        if (Color.red(color) < 195 && Color.green(color) < 170) {
            isInk = true;
        } else if (Color.red(color) > 210 && Color.green(color) > 210 && Color.blue(color) > 130) {
            isInk = true;
        }
        return isInk;
    }

    public static boolean isOrangePixel(Bitmap bitmap, int x, int y) {
        boolean result = false;
        int color = bitmap.getPixel(x, y);
        // Example: (230, 180, 60) passes all three tests and counts as orange.
        if (Color.red(color) < 195) {
            result = false;
        } else if (Color.green(color) < 165) {
            result = false;
        } else if (Color.blue(color) > 155) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean hasRedMark(Bitmap bitmap) {
        boolean isMarked = false;
        int x, y;
        // In a 32-high image this samples rows 24, 26 and 28 across the right half.
        for (y = bitmap.getHeight() - 8; y < bitmap.getHeight() - 2; y += 2) {
            for (x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                if (Color.red(color) > 220 && Color.green(color) < 80) {
                    isMarked = true;
                    break;
                }
            }
        }
        return isMarked;
    }

    /**
     * In portrait, column 0 is walked up past near-black rows to y2, then 4 more rows, then
     * through mid-range red to y1. Example: y2 2000 and y1 1850 give (2000 - 1850) / 2000 × 100 =
     * 7.5, which is under 10, so the margin is thin.
     */
    public static boolean hasThinMargin(Bitmap bitmap, ScreenInsets insets) {

        boolean isThin = false;

        if (BitmapUtils.isLandscape(bitmap)) {
            return true;
        }

        int offset = BitmapUtils.computeOffset(bitmap, insets);
        int y1 = bitmap.getHeight() - 1 - offset;
        int x1 = 0;

        while (Color.red(bitmap.getPixel(x1, y1)) < 2) {
            y1--;
        }
        int y2 = y1;
        y1 -= 4;
        while (Color.red(bitmap.getPixel(x1, y1)) < 180 &&
                Color.red(bitmap.getPixel(x1, y1)) > 15) {
            y1--;
        }
        float difference = (y2 - y1) / (float) y2 * 100f;
        if (difference < 10.0f) {
            isThin = true;
        }
        return isThin;
    }

}
