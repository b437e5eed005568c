package app.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

import app.log.ScreenInsets;

/**
 * Color helper methods for tile and board screenshots.
 */
public abstract class TileColorUtils {

    /**
     * Converts a color image to a black and white image.
     * @param image color image to convert
     * @return black and white representation of the original image
     */
    public static Bitmap cropAndBinarize(Bitmap image, int startX, int startY, int endX, int endY) {
        int width = image.getWidth();
        int height = image.getHeight();

        Bitmap convertedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The output holds only opaque black or opaque white, and later steps rely on blue == 0
        // meaning black. The bounds are inclusive, so column endX and row endY count as inside.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int p = image.getPixel(x, y);
                if (x < startX || x > endX || y < startY || y > endY) {
                    // Pixels outside the crop region become white.
                    p = 0xFFFFFFFF;
                } else {
                    // Threshold on the blue and red channels.
                    int blue = Color.blue(p);
                    int red = Color.red(p);
                    // For example, red 50 and blue 10 turns black, red 150 and blue 10 turns
                    // white, and blue 230 turns black at any red.
                    if (blue > 200 || (blue < 25 && red < 100)) {
                        p = 0xFF000000;
                    } else {
                        p = 0xFFFFFFFF;
                    }
                }
                convertedImage.setPixel(x, y, p);
            }
        }

        // Marks the pixels of kept blocks, indexed y * width + x.
        boolean[] visited = new boolean[width * height];
        // Keep the blocks of black pixels that reach into the middle band.
        // Other blocks are noise.
        for (int y = (int)(image.getHeight() * 0.5625); y < (int)(image.getHeight() * 0.625); y++) {
            // For a 32x32 image this covers rows 18 and 19, columns 3 to 28.
            for (int x = (int)(image.getHeight() * 0.1); x < width - image.getHeight() * 0.1; x++) {
                int p = convertedImage.getPixel(x, y);
                int blue = Color.blue(p);
                if (blue == 0) {
                    visited = floodFill(convertedImage, visited, x, y);
                }
            }
        }

        // Clear the noise.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Every pixel not reached from the band is whitened, including black ones.
                if (!visited[(y * width) + x]) {
                    convertedImage.setPixel(x, y, 0xFFFFFFFF);
                }
            }
        }

        return convertedImage;
    }

    /**
     * Fills iteratively with a stack over the four neighbours that have blue == 0. It marks
     * checked and returns the same array. A pixel may be pushed twice before it is popped, and
     * marking it again is harmless.
     */
    private static boolean[] floodFill(Bitmap image, boolean[] checked, int startX, int startY) {
        Stack<Integer> tiles = new Stack<Integer>();
        int width = image.getWidth();
        int height = image.getHeight();

        tiles.push((startY * width) + startX);

        while (tiles.isEmpty() == false) {
            int tile = tiles.pop();
            int x = tile % width;
            int y = tile / width;
            checked[(y * width) + x] = true;

            if (y > 0 && !checked[((y-1) * width) + x]) {
                int p = image.getPixel(x, y-1);
                int blue = Color.blue(p);
                if (blue == 0) {
                    tiles.push(((y-1) * width) + x);
                }
            }
            // Moves down only while y + 1 < height - 1 and right only while x + 1 < width - 1. The
            // last row and column are entered only as the start pixel.
            if (y + 1 < height - 1 && !checked[((y+1) * width) + x]) {
                int p = image.getPixel(x, y+1);
                int blue = Color.blue(p);
                if (blue == 0) {
                    tiles.push(((y+1) * width) + x);
                }
            }
            if (x > 0 && !checked[(y * width) + (x-1)]) {
                int p = image.getPixel(x-1, y);
                int blue = Color.blue(p);
                if (blue == 0) {
                    tiles.push((y * width) + (x-1));
                }
            }
            if (x + 1 < width - 1 && !checked[(y * width) + (x+1)]) {
                int p = image.getPixel(x+1, y);
                int blue = Color.blue(p);
                if (blue == 0) {
                    tiles.push((y * width) + (x+1));
                }
            }
        }

        return checked;
    }

    /**
     * Checks if the tile has a bottom border: a marker pixel near the bottom
     * center of the tile.
     * @param image image to check
     * @return true if the tile has a bottom border else false
     */
    public static boolean hasBottomBorder(Bitmap image) {
        // For a 32x32 image this checks row 30, columns 14 to 17.
        int y = (int)(image.getHeight() * 0.95);
        int centerX = image.getWidth() / 2;
        for (int x = centerX - 2; x < centerX + 2; x++) {
            if (isDarkPixel(image, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the tile has an decoration designating the letter
     * as a Ä, Ö, Ü, or Ñ.
     * @param image image to check
     * @return true if the tile has a top marker
     */
    public static boolean hasTopMarker(Bitmap image) {
        // For a 64x64 image this checks columns 16 to 31 and rows 9 to 12.
        for (int x = (int)(image.getWidth() * 0.25); x < image.getWidth() * 0.5; x++) {
            for (int y = (int)(image.getHeight() * 0.15); y <= (int)(image.getHeight() * 0.2); y++) {
                if (isDarkPixel(image, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the tile has a marker in the upper right corner. A tile
     * without this marker is a blank tile.
     * @param image image to check
     * @return true if the tile has a top-right marker
     */
    public static boolean hasTopRightMarker(Bitmap image) {
        int imageWidth = image.getWidth();
        // The fixed rows 4 to 6 suit the 32-pixel copy. Columns run from width / 2 to width - 3,
        // which is 16 to 29 at width 32.
        int startY = 4;
        int endY = 6;
        int startX = imageWidth / 2;
        int endX = imageWidth - 2;
        for (int y = startY; y <= endY; y++) {
            for (int x = startX; x < endX; x++) {
                if (isDarkPixel(image, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the processed image has no black pixel along its middle row.
     * @param image image to check
     * @return true if the image is a blank tile
     */
    public static boolean isBlankTile(Bitmap image) {
        int endX = (int)(image.getWidth() * 0.75);
        int startX = (int)(image.getWidth() * 0.1);
        int y = image.getHeight() / 2;
        // Relies on binarized input, where only exact opaque black counts.
        for (int x = startX; x <= endX; x++) {
            if (TileColorUtils.isBlackPixel(image, x, y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the cream color at the top middle and at points near the middle of the right edge.
     * @param image image to check
     * @return true if none of the checked pixels is cream
     */
    public static boolean hasCreamEdge(Bitmap image) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int middleX = imageWidth / 2;
        int middleY = imageHeight / 2;
        int endEdgeX = imageWidth - 4;
        // Uses fixed row 5 and column width - 4. Any single cream point makes this false.
        return !(TileColorUtils.isCreamPixel(image, middleX, 5) ||
                TileColorUtils.isCreamPixel(image, endEdgeX, middleY - 1) ||
                TileColorUtils.isCreamPixel(image, endEdgeX, middleY) ||
                TileColorUtils.isCreamPixel(image, endEdgeX, middleY + 1) ||
                TileColorUtils.isCreamPixel(image, endEdgeX, middleY + 2));
    }

    /**
     * Checks if the pixel at the specific x and y coordinates is opaque black.
     * @param image image to check
     * @param x x-coordinate of the pixel
     * @param y y-coordinate of the pixel
     * @return true if the pixel is opaque black.
     */
    public static boolean isBlackPixel(Bitmap image, int x, int y) {
        return (0xFF000000 == image.getPixel(x, y));
    }

    /**
     * Checks if the pixel at the specific x and y coordinates has a marker color:
     * either dark red/green or a light warm tone.
     * @param image image to check
     * @param x x-coordinate of the pixel
     * @param y y-coordinate of the pixel
     * @return true if the pixel has a marker color
     */
    public static boolean isDarkPixel(Bitmap image, int x, int y) {
        int p = image.getPixel(x, y);
        // && binds tighter than ||. For example, (100, 100, any) and (220, 180, 140) match, while
        // (200, 160, 100) does not.
        return (Color.red(p) < 195 && Color.green(p) < 155 ||
                (Color.red(p) > 210 && Color.green(p) > 170 && Color.blue(p) > 130));
    }

    /**
     * Checks if the pixel at the specific x and y coordinates is a shade of cream.
     * @param image image to check
     * @param x x-coordinate of the pixel
     * @param y y-coordinate of the pixel
     * @return true if the image is cream
     */
    public static boolean isCreamPixel(Bitmap image, int x, int y) {
        int p = image.getPixel(x, y);
        // Cream means red at least 195, green at least 160 and blue at most 155; (230, 200, 120)
        // is cream.
        if (Color.red(p) < 195) {
            return false;
        }
        if (Color.green(p) < 160) {
            return false;
        }
        if (Color.blue(p) > 155) {
            return false;
        }
        return true;
    }

    /**
     * Checks for red pixels in the lower right part of the tile.
     * @param image image to check
     * @return true if a red pixel was found
     */
    public static boolean hasRedPixel(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        int startX = width / 2;
        int endX = width;
        int startY = (int)(height - 8);
        int endY = (int)(height - 2);

        // Samples every second row, which at height 32 is rows 24, 26 and 28, across the right
        // half. Blue is not checked.
        for (int y = startY; y < endY; y += 2) {
            for (int x = startX; x < endX; x++) {
                int p = image.getPixel(x, y);
                if (Color.red(p) > 220 && Color.green(p) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasBlueEdge(Bitmap bitmap, ScreenInsets insets) {
        if (app.log.BitmapUtils.isLandscape(bitmap)) {
            // Landscape screenshots are not checked.
            return true;
        }
        int screenHeight = bitmap.getHeight() - 1;
        // Fetch the computed offset for the board.
        int offset = app.log.BitmapUtils.computeOffset(bitmap, insets);

        // Starts two rows above the board offset from the bottom, in column 0.
        int startY = screenHeight - offset - 2;

        // Advance the Y, skipping black pixels.
        int p = bitmap.getPixel(0, startY);
        int red = Color.red(p);
        int green = Color.green(p);
        int blue = Color.blue(p);
        // Column 0 must hold a non-near-black pixel and then a gray or matching cream pixel above
        // the start. getPixel throws once startY is negative.
        while (red < 5 && green < 5 && blue < 5) {
            startY -= 1;
            p = bitmap.getPixel(0, startY);
            red = Color.red(p);
            green = Color.green(p);
            blue = Color.blue(p);
        }
        // Get the color intensity difference between the primary colors of the pixel.
        int maxColor = Math.max(Math.max(red, green), blue);
        int minColor = Math.min(Math.min(red, green), blue);

        // Advance the Y until a gray or light cream pixel is reached.
        while (true) {
            // Gray means each channel strictly between 140 and 200 with a spread under 10. For
            // example, (160, 165, 168) qualifies with a spread of 8.
            if ((red > 140 && red < 200) && (green > 140 && green < 200) && (blue > 140 && blue < 200) && (maxColor - minColor < 10)) {
                break;
            } else if (red > 230 && red < 240 && green > 228 && green < 238 && blue > 225 && blue < 235) {
                break;
            }

            startY -= 1;
            p = bitmap.getPixel(0, startY);
            red = Color.red(p);
            green = Color.green(p);
            blue = Color.blue(p);
            maxColor = Math.max(Math.max(red, green), blue);
            minColor = Math.min(Math.min(red, green), blue);
        }

        // Check the position four pixels above.
        startY -= 4;
        p = bitmap.getPixel(0, startY);
        return (Color.blue(p) > 200);
    }

}
