package recognition;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

import app.log.ScreenInsets;

public abstract class BitmapUtils {
    /**
     * Inside the inclusive rectangle, pixels with blue above 200, or with blue below 30 and red
     * below 100, turn black; all others turn white.
     */
    public static Bitmap binarizeRegion(Bitmap color, int start_x, int start_y, int stop_x, int stop_y) {
        Bitmap binary;
        int w = color.getWidth();
        int h = color.getHeight();
        binary = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                int pixel = color.getPixel(x, y);

                int rval = 255;
                if (x >= start_x && x <= stop_x && y >= start_y && y <= stop_y) {
                    int blue = Color.blue(pixel);
                    int red = Color.red(pixel);

                    boolean blank = false;
                    if ((blue > 200) || (blue < 30 && red < 100)) {
                        blank = true;
                    }
                    rval = blank ? 0 : 255;
                }
                binary.setPixel(x, y, Color.argb(255, rval, rval, rval));
            }
        }

        boolean[] mark = new boolean[w * h];
        // Flood fills start from black pixels in rows 56.25%–62.5% of the height, inset by 10% of
        // the height per side, e.g. rows 36–39 from x = 6 on a 64 px tile. Black that is not
        // reached is whitened.
        for (int y = (int) (color.getHeight() * .5625); y < (int) (color.getHeight() * .625); ++y) {
            for (int x = (int) (color.getHeight() * .1); x < w - color.getHeight() * .1; ++x) {
                int pixel = binary.getPixel(x, y);
                int blue = Color.blue(pixel);
                if (blue == 0) {
                    mark = floodFill(binary, mark, x, y);
                }
            }
        }
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                if (!mark[y * w + x]) {
                    binary.setPixel(x, y, Color.argb(255, 255, 255, 255));
                }
            }
        }
        return binary;
    }

    /**
     * Uses an explicit stack instead of recursion and marks 4-connected black pixels. The last row
     * and column are never entered.
     */
    private static boolean[] floodFill(Bitmap alt, boolean[] mark, int x, int y) {
        int w = alt.getWidth();
        int h = alt.getHeight();

        Stack<Integer> queue = new Stack<>();
        queue.push(y * w + x);
        while (!queue.isEmpty()) {
            int v = queue.pop();
            int x2 = v % w;
            int y2 = v / w;
            int sx = y2 * w + x2;
            mark[sx] = true;
            if (y2 > 0 && !mark[(y2 - 1) * w + x2]) {
                int pixel = alt.getPixel(x2, y2 - 1);
                int blue = Color.blue(pixel);
                if (blue == 0) {
                    queue.push((y2 - 1) * w + x2);
                }
            }
            if (y2 + 1 < h - 1 && !mark[(y2 + 1) * w + x2]) {
                int pixel = alt.getPixel(x2, y2 + 1);
                int blue = Color.blue(pixel);
                if (blue == 0) {
                    queue.push((y2 + 1) * w + x2);
                }
            }
            if (x2 > 0 && !mark[y2 * w + x2 - 1]) {
                int pixel = alt.getPixel(x2 - 1, y2);
                int blue = Color.blue(pixel);
                if (blue == 0) {
                    queue.push((y2) * w + x2 - 1);
                }
            }
            if (x2 + 1 < w - 1 && !mark[y2 * w + x2 + 1]) {
                int pixel = alt.getPixel(x2 + 1, y2);
                int blue = Color.blue(pixel);
                if (blue == 0) {
                    queue.push((y2) * w + x2 + 1);
                }
            }
        }
        return (mark);
    }

    public static boolean hasLetterMark(Bitmap bitmap) {
        int w = bitmap.getWidth();
        // Looks for orange in rows 4–6 of the right half, sized for a 32 × 32 tile, stopping 2 px
        // short of the right edge.
        for (int y = 4; y <= 6; ++y) {
            for (int x = w / 2; x < w - 2; ++x) {
                if (isOrangePixel(bitmap, x, y)) {
                    return (true);
                }
            }
        }
        return false;
    }

    public static boolean isEmptyRack(Bitmap bitmap) {
        // Scan the middle row from left to right for a black pixel;
        // if one is found, the slot is not empty.
        int lastx = (int) (bitmap.getWidth() * 0.75);
        int startx = (int) (bitmap.getWidth() * 0.1);
        int y = (int) (bitmap.getHeight() / 2);
        for (int x = startx; x <= lastx; x++) {
            // Matches exact Color.BLACK only, which binarizeRegion output meets.
            if (isBlackPixel(bitmap, x, y)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlankSquare(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight() / 2;

        // A blank square has no white pixel at two points on row 5 and at four points 4 px in from
        // the right edge near mid-height.
        return (!isWhitePixel(bitmap, x / 2, 5)
                && !isWhitePixel(bitmap, x / 4, 5)
                && !isWhitePixel(bitmap, x - 4, y - 1)
                && !isWhitePixel(bitmap, x - 4, y)
                && !isWhitePixel(bitmap, x - 4, y + 1)
                && !isWhitePixel(bitmap, x - 4, y + 2));
    }

    public static boolean isBlackPixel(Bitmap bitmap, int x, int y) {
        int[] black = {Color.BLACK};
        for (int pixel : black) {
            if (pixel == bitmap.getPixel(x, y)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOrangePixel(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // && binds tighter than ||: the pixel is either dark in red and green, or bright with blue
        // above 130.
        return Color.red(pixel) < 195 && Color.green(pixel) < 170 ||
               Color.red(pixel) > 210 && Color.green(pixel) > 210 && Color.blue(pixel) > 130;
    }

    public static boolean isWhitePixel(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        if (Color.red(pixel) < 195) {
            return false;
        } else if (Color.green(pixel) < 165) {
            return false;
        } else if (Color.blue(pixel) > 155) {
            return false;
        }
        return true;
    }

    public static boolean hasRedCorner(Bitmap bitmap) {
        int w = bitmap.getWidth();
        // Checks rows h−8, h−6 and h−4 across the right half. Red above 220 with green below 80
        // counts as a red corner.
        for (int y = bitmap.getHeight() - 8; y < bitmap.getHeight() - 2; y += 2) {
            for (int x = w / 2; x < w; ++x) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 220 && Color.green(pixel) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInverted(Bitmap screen, ScreenInsets insets) {
        boolean inverted = false;
        return (inverted);
    }

}
