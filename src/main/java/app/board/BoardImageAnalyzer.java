/*
 * Reads a board screenshot pixel by pixel, working on Android Bitmaps and on row-major ARGB int
 * arrays. It classifies cells by sampling a few points, turns regions into black and white masks
 * against a background color, finds rows by scanning upward from the bottom, and detects colored
 * markers. The two binarize methods and removeBackground work the same way: choose candidate
 * pixels, flood-fill from a central horizontal band, keep only connected regions of at least five
 * percent of the image, and whiten the rest. findBaselineRow feeds measureBorderHeight, which
 * isBlankBoard can use. No state is shared between calls.
 */
package app.board;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.scoring.BonusType;

import java.util.Stack;

/**
 * Abstract and field-free, so every method is static and its result depends only on its arguments
 * and the pixels it reads.
 */
public abstract class BoardImageAnalyzer {

    /**
     * Tests whether a cell at (x, y), cellSize wide and cellStart tall, shows colorTile by
     * sampling six points. Four side points sit one third in from the left and right edges, one
     * row above and one row below the vertical middle. Two center points sit on the middle column,
     * one third from the top and bottom. Example with cellSize 90 and cellStart 60: (x+30,y+29),
     * (x+30,y+31), (x+45,y+20), (x+60,y+29), (x+60,y+31), (x+45,y+40). Any point outside the
     * bitmap makes getPixel throw.
     */
    public static boolean matchesCellColors(Bitmap bitmap,
                                            int x,
                                            int y,
                                            int cellSize,
                                            int cellStart,
                                            ColorRange colorTile) {
        // Reference points on the edge of a cell
        int startX = cellSize / 2;
        int oneThird = cellSize / 3;
        int startY = cellStart / 2;
        int otherThird = cellStart / 3;

        int xOneThird = x + oneThird;
        int yStartMinus1 = y + startY - 1;
        int yStartPlus1 = y + startY + 1;
        int pixel1 = bitmap.getPixel(xOneThird, yStartMinus1);
        int pixel2 = bitmap.getPixel(xOneThird, yStartPlus1);
        int pixel3 = bitmap.getPixel(x + startX, y + otherThird);
        int pixel4 = bitmap.getPixel(x + cellSize - oneThird, yStartMinus1);
        int pixel5 = bitmap.getPixel(x + cellSize - oneThird, yStartPlus1);
        int pixel6 = bitmap.getPixel(x + startX, y + cellStart - otherThird);

        // The upper pair of side points is enough on its own. Without it, the lower pair and both
        // center-column points must all match.
        return (colorTile.matchesPixel(pixel1)
                && colorTile.matchesPixel(pixel4))
                || (colorTile.matchesPixel(pixel2)
                && colorTile.matchesPixel(pixel5)
                && colorTile.matchesPixel(pixel3)
                && colorTile.matchesPixel(pixel6));
    }

    /**
     * Builds a new black/white mask of a width*height row-major array and leaves the input array
     * unchanged. Pixels outside the inclusive rectangle minX..maxX by minY..maxY start white.
     * Inside it, pixels close to backgroundColor start black. Only black regions that
     * floodFillPixels accepts from the central band stay black.
     */
    public static int[] binarizeRegion(int[] pixels,
                                       int width,
                                       int height,
                                       int minX,
                                       int minY,
                                       int maxX,
                                       int maxY,
                                       int backgroundColor) {
        int size = width * height;
        int[] cPixels = new int[size];
        // Only the RGB channels are compared; the alpha of both the background and the pixels is
        // ignored.
        int bgRed = Color.red(backgroundColor);
        int bgGreen = Color.green(backgroundColor);
        int bgBlue = Color.blue(backgroundColor);

        // Set start value for each pixel: Black (0xFF000000) or white (0xFFFFFFFF)
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int idxPixel = y * width + x;
                int color = pixels[idxPixel];

                // The bounds are inclusive, so a pixel at x == maxX is still inside the rectangle.
                if (x < minX || x > maxX || y < minY || y > maxY) {
                    cPixels[idxPixel] = 0xFFFFFFFF;
                    continue;
                }

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Uses the summed absolute channel difference. With background (200,180,160), the
                // pixel (220,170,150) gives 20+10+10 = 40, below 60, so it turns black;
                // (240,180,160) gives 40+0+0 = 40 and also turns black.
                if (Math.abs(bgRed - red) + Math.abs(bgGreen - green) + Math.abs(bgBlue - blue) < 60) {
                    cPixels[idxPixel] = 0xFF000000;
                } else {
                    cPixels[idxPixel] = 0xFFFFFFFF;
                }
            }
        }

        // Collects every pixel of the regions accepted so far. Each floodFillPixels call returns
        // either an extended copy or this same array.
        boolean[] checkedPixels = new boolean[size];

        // Search for black pixels in the center of the area
        int startExplorer = 9 * height / 16;
        // Only rows from 9/16 to 5/8 of the height, and columns between 15% and 85% of the width,
        // can start a fill. With height 160 that is rows 90 to 99.
        int endExplorer = 5 * height / 8;
        int startCheckXArea = (int) (width * 0.15);
        double endCheckXArea = width - width * 0.15;

        for (int y = startExplorer; y < endExplorer; y++) {
            for (int x = startCheckXArea; x < endCheckXArea; x++) {
                int idx = y * width + x;

                // The mask holds only opaque black or opaque white, so a blue channel of 0 means
                // black. A start pixel already inside an accepted region adds nothing: all its
                // neighbours are already marked, the count stays at 1, and the array comes back
                // unchanged.
                if (Color.blue(cPixels[idx]) == 0x00) {
                    checkedPixels = floodFillPixels(cPixels, width, height, checkedPixels, x, y);
                }
            }
        }

        // Set all pixels that are not within an area of at least five percent
        // of the entire image to white.
        for (int x = 0; x < width; x++) {
            // Removes black pixels that were never reached from the band, along with black regions
            // whose fill fell below the size limit.
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                if (!checkedPixels[index]) {
                    cPixels[index] = 0xFFFFFFFF;
                }
            }
        }

        // The mask is newly allocated, so the caller owns it.
        return cPixels;
    }

    /**
     * Does the same as binarizeRegion, but over the whole image. It tests each channel against its
     * own tolerance instead of a summed distance.
     */
    public static int[] binarizeByColor(int[] pixels,
                                  int width,
                                  int height,
                                  int backgroundRed,
                                  int backgroundGreen,
                                  int backgroundBlue) {
        int size = width * height;
        int[] cPixels = new int[size];

        // Set start value for each pixel: Black (0xFF000000) or white (0xFFFFFFFF)
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int idxPixel = y * width + x;
                int pixel = pixels[idxPixel];
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                int red = Color.red(pixel);

                // Each channel must be within 19 of the background. With background (100,150,200),
                // the pixel (115,140,219) differs by 15, 10 and 19 and turns black. The pixel
                // (121,140,200) differs by 21 in red and stays white.
                if (Math.abs(red - backgroundRed) < 20 && Math.abs(green - backgroundGreen) < 20 && Math.abs(blue - backgroundBlue) < 20) {
                    cPixels[idxPixel] = 0xFF000000;
                } else {
                    cPixels[idxPixel] = 0xFFFFFFFF;
                }
            }
        }

        // From here on, the same band search and region retention as in binarizeRegion.
        boolean[] checkedPixels = new boolean[size];

        // Search for black pixels in the center of the area
        int startExplorer = 9 * height / 16;
        int endExplorer = 5 * height / 8;
        int startCheckXArea = (int) (width * 0.15);
        double endCheckXArea = width - width * 0.15;

        // Fills start only from black mask pixels in rows 9/16 to 5/8 of the height and in the
        // middle 70% of the columns.
        for (int y = startExplorer; y < endExplorer; y++) {
            for (int x = startCheckXArea; x < endCheckXArea; x++) {
                int idx = y * width + x;

                // A 0 blue channel means black here because the mask holds only black and white.
                if (Color.blue(cPixels[idx]) == 0x00) {
                    checkedPixels = floodFillPixels(cPixels, width, height, checkedPixels, x, y);
                }
            }
        }

        // Set all pixels that are not within an area of at least five percent
        // of the entire image to white.
        for (int x = 0; x < width; x++) {
            // Every pixel that is not in an accepted region turns white, whatever its starting
            // value.
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                if (!checkedPixels[index]) {
                    cPixels[index] = 0xFFFFFFFF;
                }
            }
        }

        return cPixels;
    }

    /**
     * Whitens every pixel that is not part of a large region with blue 0 reached from the central
     * band. It works on a mutable copy of the bitmap, which is what gets returned.
     */
    public static Bitmap removeBackground(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // setPixel needs a mutable bitmap, so all edits go to this ARGB_8888 copy and the caller's
        // bitmap is left untouched.
        Bitmap processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        boolean[] checkedPixels = new boolean[width * height];

        // Search for black pixels in the center of the area
        int startExplorer = 9 * bitmap.getHeight() / 16;
        int endExplorer = 5 * bitmap.getHeight() / 8;
        // The horizontal margins come from the height, not the width. With a 600x1000 bitmap,
        // columns 100 to 499 are searched.
        int startCheckXArea = (int) (bitmap.getHeight() * 0.1);
        int endCheckXArea = width - (int) (bitmap.getHeight() * 0.1);

        for (int y = startExplorer; y < endExplorer; y++) {
            for (int x = startCheckXArea; x < endCheckXArea; x++) {
                // The test runs on the original colors, so any pixel whose blue channel is 0 can
                // start a fill, not only black ones.
                if (Color.blue(processedBitmap.getPixel(x, y)) == 0x00) {
                    checkedPixels = floodFillBitmap(processedBitmap, checkedPixels, x, y);
                }
            }
        }

        // Set all pixels that are not within an area of at least five percent
        // of the entire image to white.
        int white = 0xFFFFFFFF;
        // Each pixel outside an accepted region is overwritten with opaque white, one setPixel
        // call at a time.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!checkedPixels[y * width + x]) {
                    processedBitmap.setPixel(x, y, white);
                }
            }
        }

        return processedBitmap;
    }

    /**
     * Runs a depth-first fill with an explicit Stack over pixels whose blue channel is 0, marking
     * them in a clone of checkedPixels. It returns the clone when the region is large enough and
     * the untouched input array when it is not, so a rejected fill leaves no marks.
     */
    private static boolean[] floodFillBitmap(Bitmap bitmap,
                                              boolean[] checkedPixels,
                                              int startX,
                                              int startY) {
        int idxPixel;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The clone keeps a failed fill out of the caller's accepted set.
        boolean[] auxCheckedPixels = checkedPixels.clone();
        // Five percent of the pixel count, truncated. A 200x100 bitmap gives 1000.
        int maxAreaBackground = (int) (width * height * 0.05);
        int areaSize;
        Stack<Integer> pixelsToVisit = new Stack<>();
        pixelsToVisit.push(startY * width + startX);
        areaSize = 0;

        while (!pixelsToVisit.isEmpty()) {
            // Counts pops. A pixel is marked when it is popped, not when it is pushed, so a pixel
            // pushed by two neighbours before its first pop is counted again.
            areaSize++;
            int index = pixelsToVisit.pop();
            int x = index % width;
            int y = index / width;
            // The index is rebuilt from x and y, which gives the same value as index.
            auxCheckedPixels[y * width + x] = true;

            if (y > 0) {
                idxPixel = (y - 1) * width + x;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(bitmap.getPixel(x, y - 1)) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            // Downward steps stop one row early: from row height-2 no neighbour is pushed, so the
            // last row is never entered. With height 100, row 99 is not reached.
            if (y + 1 < height - 1) {
                idxPixel = (y + 1) * width + x;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(bitmap.getPixel(x, y + 1)) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            if (x > 0) {
                idxPixel = y * width + x - 1;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(bitmap.getPixel(x - 1, y)) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            // Rightward steps stop in the same way, so the last column is never entered.
            if (x + 1 < width - 1) {
                idxPixel = y * width + x + 1;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(bitmap.getPixel(x + 1, y)) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }
        }

        // Areas smaller than five percent of the image are discarded
        if (areaSize < maxAreaBackground) {
            // Hands back the caller's array itself, which discards every mark this fill made.
            auxCheckedPixels = checkedPixels;
        }


        return auxCheckedPixels;
    }

    /**
     * Does the same as floodFillBitmap, but reads blue channels from the row-major pixels array.
     * Neighbour indices come straight from the flat index, with the same size limit and the same
     * bounds for the last row and last column.
     */
    private static boolean[] floodFillPixels(int[] pixels,
                                             int width,
                                             int height,
                                             boolean[] checkedPixels,
                                             int startX,
                                             int startY) {
        int idxPixel;
        // The copy keeps rejected fills from changing the accepted set.
        boolean[] auxCheckedPixels = checkedPixels.clone();
        int maxAreaBackground = (int) (width * height * 0.05);
        int areaSize;
        Stack<Integer> pixelsToVisit = new Stack<>();
        pixelsToVisit.push(startY * width + startX);
        areaSize = 0;

        // Each pop counts toward the size, including repeat pops of a pixel that was pushed twice.
        while (!pixelsToVisit.isEmpty()) {
            areaSize++;
            int index = pixelsToVisit.pop();
            int x = index % width;
            int y = index / width;
            auxCheckedPixels[y * width + x] = true;

            if (y > 0) {
                idxPixel = (y - 1) * width + x;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(pixels[idxPixel]) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            // As in floodFillBitmap, the bottom row and right column are never stepped into.
            if (y + 1 < height - 1) {
                idxPixel = (y + 1) * width + x;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(pixels[idxPixel]) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            if (x > 0) {
                idxPixel = (y * width) + x - 1;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(pixels[idxPixel]) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }

            if (x + 1 < width - 1) {
                idxPixel = y * width + x + 1;

                if (!auxCheckedPixels[idxPixel]
                        && Color.blue(pixels[idxPixel]) == 0x00) {
                    pixelsToVisit.push(idxPixel);
                }
            }
        }

        // Areas smaller than five percent of the image are discarded
        if (areaSize < maxAreaBackground) {
            auxCheckedPixels = checkedPixels;
        }


        return auxCheckedPixels;
    }

    /**
     * Returns a row index found by walking up column 0 from just above the bottom, past
     * BitmapUtils.computeOffset plus 2. It stops at the first pixel with any channel at 250 or
     * above. If the pixel 35 columns right and 35 rows above that row is also dim, the walk jumps
     * 35 rows up and repeats. Example: height 2000 and an offset of 48 give a start row of 1949.
     */
    public static int findBaselineRow(Bitmap bitmap, ScreenInsets noControlsInsets) {
        int offset = 2 + BitmapUtils.computeOffset(bitmap, noControlsInsets);
        int startY = bitmap.getHeight() - 1 - offset;
        int pixel = bitmap.getPixel(0, startY);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        // The loop ends as soon as one channel reaches 250, so a pixel such as (255,40,40) stops
        // it just as white does. If no such pixel exists above, getPixel is eventually called with
        // a negative row and throws.
        while (red < 250 && green < 250 && blue < 250) {
            startY--;
            pixel = bitmap.getPixel(0, startY);
            red = Color.red(pixel);
            green = Color.green(pixel);
            blue = Color.blue(pixel);
        }

        // A dim pixel at (35, startY-35) means the bright row found first was not the one wanted.
        // The second walk then starts 35 rows higher.
        int checkPixel = bitmap.getPixel(35, startY - 35);
        red = Color.red(checkPixel);
        green = Color.green(checkPixel);
        blue = Color.blue(checkPixel);

        if (red < 250 && green < 250 && blue < 250) {
            startY -= 35;
            pixel = bitmap.getPixel(0, startY);
            red = Color.red(pixel);
            green = Color.green(pixel);
            blue = Color.blue(pixel);

            while (red < 250 && green < 250 && blue < 250) {
                startY--;
                pixel = bitmap.getPixel(0, startY);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
            }
        }

        // The result is always a row where column 0 has at least one channel of 250 or more.
        return startY;
    }

    /**
     * Scans the row at 60% of the height, from 10% to 90% of the width, for a border of the
     * square. It returns a pixel color taken from that border, or the first white pixel it meets.
     * The expected square color, taken from background and corrected for the bonus tint, decides
     * which pixels count as dark enough to be the border.
     */
    public static int findSquareEdgeColor(int[] pixels,
                                          int width,
                                          int height,
                                          int background,
                                          BonusType bonusType) {
        int yPos = (int) (height * 0.6);
        double marginX = width * 0.1;
        int minX = (int) marginX;
        double maxX = width - marginX;
        // A border segment longer than 15% of the width ends the search (see edgeError).
        int maxGap = (int) (width * 0.15);
        int red = Color.red(background);
        int green = Color.green(background);
        int blue = Color.blue(background);

        // A white background is replaced by the first non-white pixel of the row
        while (red > 250 && green > 250 && blue > 250) {
            // minX grows before it is read, so the first pixel tested is one right of the 10%
            // margin.
            minX++;
            int pixel = pixels[yPos * width + minX];
            red = Color.red(pixel);
            green = Color.green(pixel);
            blue = Color.blue(pixel);
        }

        // Adjust background color for letter bonus squares
        if (bonusType == BonusType.DL_BONUS) {
            // Inverts value' = 0.8 * value + offset for each channel. For BonusType.DL_BONUS, a
            // red of 134.6 becomes (134.6 - 14.6) / 0.8 = 150.
            red = (int) ((red - 14.6) / 0.8);
            green = (int) ((green - 33.2) / 0.8);
            blue = (int) ((blue - 44) / 0.8);
        } else if (bonusType == BonusType.TL_BONUS) {
            red = (int) ((red - 33.4) / 0.8);
            green = (int) ((green - 39) / 0.8);
            blue = (int) ((blue - 20.2) / 0.8);
        }

        // Exactly one of the four flags is set at first. Red wins when it is the largest channel
        // or tied for it. Blue is chosen when green is below red or blue. Green is the remaining
        // case, where green is the largest channel and red is not.
        boolean isBlackSquare = red < 127 && green < 127 && blue < 127;
        boolean isRedSquare =
                !isBlackSquare
                && red >= green && red >= blue;
        boolean isBlueSquare =
                !isBlackSquare && !isRedSquare
                && (green < red || green < blue);
        boolean isGreenSquare =
                !isBlackSquare && !isRedSquare && !isBlueSquare;

        // Example: (200,195,100) is classed red. Since |200-195| = 5 is at most 10, both the red
        // and green flags are set below, so a dark pixel in either channel counts.
        boolean nearlyTheSameRedGreen = Math.abs(red - green) <= 10;

        if (nearlyTheSameRedGreen && (isRedSquare || isGreenSquare)) {
            isGreenSquare = true;
            isRedSquare = true;
        }

        // searchEdge switches the loop from looking for a border start to looking for where the
        // border color ends. endOfSegmentX remembers where the border started.
        boolean searchEdge = false;
        int colorBeforeEdge = -1;
        int endOfSegmentX = 0;

        while (minX < maxX) {
            minX++;
            int rowStart = yPos * width;
            int pixel = pixels[rowStart + minX];
            int pixelRed = Color.red(pixel);
            int pixelGreen = Color.green(pixel);
            int pixelBlue = Color.blue(pixel);

            // Once a border start is known, each later pixel is compared with colorBeforeEdge. A
            // channel difference over 20 ends the segment, and so does a segment wider than
            // maxGap.
            if (searchEdge) {
                int redBeforeEdge = Color.red(colorBeforeEdge);
                int greenBeforeEdge = Color.green(colorBeforeEdge);
                int blueBeforeEdge = Color.blue(colorBeforeEdge);
                boolean sameColor =
                        Math.abs(redBeforeEdge - pixelRed) <= 20
                        && Math.abs(greenBeforeEdge - pixelGreen) <= 20
                        && Math.abs(blueBeforeEdge - pixelBlue) <= 20;
                // For a black square, edgeError is always true, so the first pixel after the jump
                // ends the search.
                boolean edgeError = isBlackSquare || (minX - endOfSegmentX) > maxGap;
                if (!sameColor || edgeError) {
                    // Returns the pixel halfway along the segment. Example for a black square of
                    // width 200: a dark pixel at 50 jumps to 60, the loop reads 61, and pixels[row
                    // + 50 + 11/2] at x 55 is returned.
                    endOfSegmentX += (minX - endOfSegmentX) / 2;
                    return pixels[(rowStart + endOfSegmentX)];
                }
            } else {
                // In search-start mode, meeting a white pixel returns it at once.
                if (pixelRed > 250 && pixelGreen > 250 && pixelBlue > 250) {
                    // Edge without color
                    return pixel;
                }

                int nextX;
                // A black square starts a segment at any pixel below 75% of the square color in
                // all three channels. colorBeforeEdge is not set on this path.
                if (isBlackSquare
                        && pixelRed < red * 0.75 && pixelGreen < green * 0.75 && pixelBlue < blue * 0.75) {
                    nextX = (int) (minX + width * 0.05);
                } else {
                    // A pixel counts as dark when the main channel falls below 56.5% of the square
                    // value for red or green, or below 60% for blue. All channels must also be
                    // under 125.
                    boolean isValueRedError = isRedSquare && pixelRed < red * 0.565;
                    boolean isValueGreenError = isGreenSquare && pixelGreen < green * 0.565;
                    boolean isValueBlueError = isBlueSquare && pixelBlue < blue * 0.6;

                    if ((isValueRedError
                            || isValueGreenError
                            || isValueBlueError)
                        && pixelRed < 125 && pixelGreen < 125 && pixelBlue < 125) {
                        double offset = width * 0.05;
                        int pixelWithOffset = pixels[(int) offset + minX + rowStart];
                        int redWithOffset = Color.red(pixelWithOffset);
                        int greenWithOffset = Color.green(pixelWithOffset);
                        int blueWithOffset = Color.blue(pixelWithOffset);
                        // The border is taken as real only when the pixel 5% of the width further
                        // right matches this dark pixel within 9 per channel. Otherwise the dark
                        // pixel is skipped.
                        boolean noBorder = (Math.abs(redWithOffset - pixelRed) < 10)
                                && (Math.abs(greenWithOffset - pixelGreen) < 10)
                                && (Math.abs(blueWithOffset - pixelBlue) < 10);

                        if (noBorder) {
                            int xWithOffset = (int) (minX + offset);
                            colorBeforeEdge = pixels[(rowStart + xWithOffset)];
                            endOfSegmentX = minX;
                            searchEdge = true;
                            minX = xWithOffset;
                        }
                        // The loop continues whether or not a segment was started. When one was,
                        // minX has already jumped past the dark stretch.
                        continue;
                    }

                    // A yellow pixel (red and green over 250, blue under 95) also starts a
                    // segment. The reference color is sampled 5% of the width further right.
                    boolean isEdgeColor =
                            pixelRed > 250
                            && pixelGreen > 250
                            && pixelBlue < 95;

                    if (!isEdgeColor) {
                        continue;
                    }

                    nextX = (int) (minX + width * 0.05);
                    colorBeforeEdge = pixels[(rowStart + nextX)];
                }

                endOfSegmentX = minX;
                searchEdge = true;
                minX = nextX;
            }
        }
        // Reached when the row ends without a return. If no segment ever started, -1 comes back,
        // which as an ARGB int is opaque white.
        return colorBeforeEdge;
    }

    /**
     * Returns how many rows above findBaselineRow the first row lies where columns 0 and 2 both
     * match the tile range, or both match ColorRange.darkRedTone. Example: a baseline of 1800 and
     * a stop at row 1720 give 80.
     */
    public static int measureBorderHeight(Bitmap bitmap, ScreenInsets noControlsInsets) {
        int x = 0;
        int baseline = findBaselineRow(bitmap,  noControlsInsets);
        int startY = baseline;
        int pixel = bitmap.getPixel(x, startY);
        int pixel2 = bitmap.getPixel(2, startY);
        // The tile range is built from six fixed channel bounds.
        ColorRange colorTile = new ColorRange(220, 240, 220, 240, 215, 235);
        ColorRange colorCellMainWarning = ColorRange.darkRedTone();

        // From base line in column 0 go up as long as a color tile is not detected
        while ((!colorTile.matchesPixel(pixel)
                || !colorTile.matchesPixel(pixel2))
                && (!colorCellMainWarning.matchesPixel(pixel)
                || !colorCellMainWarning.matchesPixel(pixel2))) {
            // The walk has no upper limit. It relies on a matching row existing above the
            // baseline, or getPixel throws once the row goes negative.
            startY -= 1;
            pixel = bitmap.getPixel(x, startY);
            pixel2 = bitmap.getPixel(2, startY);
        }

        return baseline - startY;
    }

    /**
     * Starts at 10% of the width on the middle row and steps right through the flat array past
     * pixels whose channels are all above 250. It returns the first other pixel. Because the index
     * moves through the flat array, a white row end wraps onto the next row.
     */
    public static int findBackgroundColor(int[] pixels, int width, int height) {
        int x = (int) (width * 0.1);
        int y = (int) (height * 0.5);
        int idxPixels = y * width + x;
        int pixel = pixels[idxPixels];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        while (red > 250 && green > 250 && blue > 250) {
            idxPixels++;
            pixel = pixels[idxPixels];
            red = Color.red(pixel);
            green = Color.green(pixel);
            blue = Color.blue(pixel);
        }

        return pixel;
    }

    /**
     * Checks four pixels, from middleWidth-2 to middleWidth+1, on the row at 95% of the height.
     * With width 100 these are x 48 to 51. It is true when any of them is within a summed distance
     * of 60 of color.
     */
    public static boolean hasColorAtBottom(Bitmap bitmap, int color) {
        int bottomScanY = (int) (bitmap.getHeight() * 0.95);
        int middleWidth = bitmap.getWidth() / 2;

        for (int x = middleWidth - 2; x < middleWidth + 2; x++) {
            if (isColorNear(bitmap, x, bottomScanY, color)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans columns 25% to 50% of the width and rows 15% to 20% of the height, both row bounds
     * included, for any pixel near color.
     */
    public static boolean hasColorInUpperArea(Bitmap bitmap, int color) {
        boolean bonusFactorLetterFound = false;

        for (int x = (int) (bitmap.getWidth() * 0.25);
             x < bitmap.getWidth() * 0.5; x++) {
            for (int y = (int) (bitmap.getHeight() * 0.15);
                 y <= (int) (bitmap.getHeight() * 0.2); y++) {
                if (isColorNear(bitmap, x, y, color)) {
                    bonusFactorLetterFound = true;
                    // The break leaves only the row loop. The column loop keeps going, but once
                    // the flag is true it is never reset.
                    break;
                }
            }
        }

        return bonusFactorLetterFound;
    }

    /**
     * Compares pixels in rows 4 to 6 on the right quarter (75% of the width to width-5) with the
     * pixels at width - x on the left. A pair differing by a summed 30 or more counts as contrast.
     * Example with width 400: x 300 to 395 is paired with 100 down to 5.
     */
    public static boolean hasTopEdgeContrast(Bitmap bitmap) {
        int edgeColorCount = 0;
        int scanWidth = bitmap.getWidth();

        for (int y = 4; y <= 6; y++) {
            for (int x = (int) (scanWidth * 0.75);
                 x < scanWidth - 4;
                 x++) {
                // Compare with the horizontally mirrored pixel
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int pixelMirrored = bitmap.getPixel(bitmap.getWidth() - x, y);
                int redMirrored = Color.red(pixelMirrored);
                int greenMirrored = Color.green(pixelMirrored);
                int blueMirrored = Color.blue(pixelMirrored);

                if (Math.abs(red - redMirrored)
                        + Math.abs(green - greenMirrored)
                        + Math.abs(blue - blueMirrored) >= 30) {
                    edgeColorCount++;
                }
            }

            // The count carries over from row to row and is checked after each row, so two
            // contrasting pairs anywhere in the rows scanned so far return true.
            if (edgeColorCount > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the area from 75% to 90% of the width and 7.5% to 27% of the height for a marker. The
     * test used depends on the square background: white, yellow, or colored. background supplies
     * the text color, which sets the expected main channel and the brightness limit.
     */
    public static boolean hasBonusMarker(Bitmap bitmap,
                                         int background,
                                         int squareBackground) {
        int scanWidth = bitmap.getWidth();
        int scanHeight = bitmap.getHeight();
        int red = Color.red(background);
        int green = Color.green(background);
        int blue = Color.blue(background);
        // White and yellow are checked in that order. A square background that passes both tests
        // is handled as white.
        boolean isWhite =
                Color.red(squareBackground) > 240
                && Color.green(squareBackground) > 240
                && Color.blue(squareBackground) > 240;
        boolean isYellow =
                Color.red(squareBackground) > 245
                && Color.green(squareBackground) > 245
                && Color.blue(squareBackground) < 95;
        // Red text means red is the largest channel or tied for it. Blue and green follow the same
        // rule as in findSquareEdgeColor.
        boolean isRedText =
                red >= green && red >= blue;
        boolean isBlueText =
                !isRedText && (green < red || green < blue);
        boolean isGreenText =
                !isRedText && !isBlueText;

        // Threshold for the weakest channel of the background
        int closeLimit;
        boolean isRedLowest = false;
        boolean isGreenLowest = false;
        boolean isBlueLowest = false;

        // Picks the lowest channel of background, with ties going to red, and sets the limit 100
        // above it, capped at 195. Example: (60,120,180) makes red the lowest channel, with a
        // limit of 160. (150,120,100) goes to the blue branch because green exceeds blue.
        if ((red <= green) && (red <= blue)) {
            closeLimit = Math.min(red + 100, 195);
            isRedLowest = true;
        } else if ((green > red) || (green > blue)) {
            closeLimit = Math.min(blue + 100, 195);
            isBlueLowest = true;
        } else {
            closeLimit = Math.min(green + 100, 195);
            isGreenLowest = true;
        }

        for (int x = (int) (scanWidth * 0.75); x < scanWidth * 0.9; x++) {
            for (int y = (int) (scanHeight * 0.075);
                 y < scanHeight * 0.27;
                 y++) {
                int pixel = bitmap.getPixel(x, y);
                int redPixel = Color.red(pixel);
                int greenPixel = Color.green(pixel);
                int bluePixel = Color.blue(pixel);
                // The neighbours two pixels left and right stay in bounds because x ranges from
                // 75% to 90% of the width.
                int pixelLeft = bitmap.getPixel(x - 2, y);
                int redPixelLeft = Color.red(pixelLeft);
                int greenPixelLeft = Color.green(pixelLeft);
                int bluePixelLeft = Color.blue(pixelLeft);
                int pixelRight = bitmap.getPixel(x + 2, y);
                int redPixelRight = Color.red(pixelRight);
                int greenPixelRight = Color.green(pixelRight);
                int bluePixelRight = Color.blue(pixelRight);

                // An exact match with this fixed color is accepted on any square background,
                // before the other tests.
                if (isHighlightColor(redPixel, greenPixel, bluePixel)) {
                    return true;
                }

                // On a white square, a pixel clearly brighter than the background's weakest
                // channel counts only if the mirrored pixel at scanWidth - x differs from it by a
                // summed 50 or more.
                if (isWhite) {
                    if ((isRedLowest && redPixel > closeLimit
                            || isGreenLowest && greenPixel > closeLimit
                            || isBlueLowest && bluePixel > closeLimit)) {
                        int pixelMirrored = bitmap.getPixel(scanWidth - x, y);
                        int redMirrored = Color.red(pixelMirrored);
                        int greenMirrored = Color.green(pixelMirrored);
                        int blueMirrored = Color.blue(pixelMirrored);
                        int colorDifMirrored = Math.abs(redPixel - redMirrored)
                                + Math.abs(greenPixel - greenMirrored)
                                + Math.abs(bluePixel - blueMirrored);

                        if (colorDifMirrored >= 50) {
                            return true;
                        }
                    }
                } else if (isYellow) {
                    // On a yellow square, any pixel with red and green over 230 and blue under 95
                    // is taken as the marker.
                    if (redPixel > 230
                        && greenPixel > 230
                        && bluePixel < 95) {
                        return true;
                    }
                } else {
                    // Look for colors:
                    // Test 1-3: Is the text's main channel clearly darker than
                    // two pixels to the left and to the right
                    // Test 4: Is the color similar to the square background
                    // If any is true, return true

                    if ((isRedText && redPixel < redPixelLeft * 0.685
                            && redPixel < redPixelRight * 0.685)
                            || (isGreenText && greenPixel < greenPixelLeft * 0.7
                            && greenPixel < greenPixelRight * 0.7)
                            || (isBlueText && bluePixel < bluePixelLeft * 0.71
                            && bluePixel < bluePixelRight * 0.71)) {
                        return true;
                    }

                    // On a colored square, a pixel close to the square's own color also counts.
                    // This is checked only after the darker-than-neighbours test fails.
                    if (isColorSimilar(squareBackground, redPixel, greenPixel, bluePixel)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Matches only the exact opaque black value, which is what the binarize methods write.
     */
    public static boolean isBlackAt(int[] pixels, int width, int height, int x, int y) {
        return pixels[y * width + x] == 0xFF000000;
    }

    /**
     * Requires an exact RGB match with no tolerance, so any rescaling or compression that shifts
     * one channel by 1 misses it.
     */
    private static boolean isHighlightColor(int red, int green, int blue) {
        return red == 246 && green == 83 && blue == 28;
    }

    private static boolean isColorSimilar(int background, int red, int green, int blue) {
        int backgroundRed = Color.red(background);
        int backgroundGreen = Color.green(background);
        int backgroundBlue = Color.blue(background);
        int redDif = Math.abs(backgroundRed - red);
        int greenDif = Math.abs(backgroundGreen - green);
        int blueDif = Math.abs(backgroundBlue - blue);
        int totalColorDif = redDif + greenDif + blueDif;

        // Both limits must hold. (10,10,15) gives a total of 35 and passes. (19,19,5) keeps each
        // channel under 20 but totals 43 and fails.
        return totalColorDif < 40
                && (redDif < 20)
                && (greenDif < 20)
                && (blueDif < 20);
    }

    /**
     * Checks the middle row of a binarized mask from 10% to 75% of the width, both ends included.
     * It returns false at the first pixel equal to opaque black.
     */
    public static boolean isFreeOfBlack(int[] pixels, int width, int height) {
        int endX = (int) (width * 0.75);
        for (int x = (int) (width * 0.1); x <= endX; x++) {
            if (isBlackAt(pixels, width, height, x, height / 2)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMiddleRowWhite(Bitmap bitmap) {
        boolean isFreeFromColor = true;
        int screenWidth = bitmap.getWidth();
        int startX = (int) (bitmap.getWidth() * 0.1);
        int y = bitmap.getHeight() / 2;
        int pixel;
        int red;
        int green;
        int blue;
        // Samples about every tenth pixel and never uses a step below 2. With width 1080 the step
        // is 108, and x 108, 216, 324 and 432 are tested, which is four samples.
        int step = Math.max(2, screenWidth / 10);

        for (int x = startX; x < (screenWidth / 2); x += step) {
            pixel = bitmap.getPixel(x, y);
            red = Color.red(pixel);
            green = Color.green(pixel);
            blue = Color.blue(pixel);

            // One channel under 240 at any sample is enough to treat the row as not white.
            if (red < 240 || green < 240 || blue < 240) {
                isFreeFromColor = false;
                break;
            }
        }

        return isFreeFromColor;
    }

    /**
     * Tests four points: top center at 10% of the height, and the middle row at 15%, 85% and 50%
     * of the width. It returns true when at most one of them is not white, that is, when three or
     * four are white.
     */
    public static boolean hasFewWhiteSamples(int[] pixels, int width, int height) {
        int numberValidPoints = 0;
        int middleWidth = width / 2;
        int topY = (int) (height * 0.1);

        if (!isWhiteAt(pixels, width, height, middleWidth, topY)) {
            numberValidPoints++;
        }

        int startX = (int) (width * 0.15);
        int middleHeight = height / 2;

        if (!isWhiteAt(pixels, width, height, startX, middleHeight)) {
            numberValidPoints++;
        }

        int endX = (int) (width * 0.85);

        if (!isWhiteAt(pixels, width, height, endX, middleHeight)) {
            numberValidPoints++;
        }

        if (!isWhiteAt(pixels, width, height, middleWidth, height / 2)) {
            numberValidPoints++;
        }

        return numberValidPoints <= 1;
    }

    /**
     * White means every channel above 240. Alpha is not checked.
     */
    public static boolean isWhiteAt(int[] pixels, int width, int height, int x, int y) {
        int pixel = pixels[y * width + x];
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        return red > 240 && green > 240 && blue > 240;
    }

    /**
     * Summed absolute RGB distance below 60. Alpha is ignored.
     */
    public static boolean isColorNear(Bitmap bitmap, int x, int y, int color) {
        int targetRed = Color.red(color);
        int targetGreen = Color.green(color);
        int targetBlue = Color.blue(color);

        int currentPixel = bitmap.getPixel(x, y);
        int currentRed = Color.red(currentPixel);
        int currentGreen = Color.green(currentPixel);
        int currentBlue = Color.blue(currentPixel);

        int distance = Math.abs(targetRed - currentRed)
                + Math.abs(targetGreen - currentGreen)
                + Math.abs(targetBlue - currentBlue);

        return distance < 60;
    }

    /**
     * Scans rows height-8, height-6 and height-4 on the right half for a pixel with red over 220
     * and green under 100. Blue is not considered.
     */
    public static boolean hasRedAtBottom(Bitmap bitmap) {
        int screenWidth = bitmap.getWidth();
        int startY = bitmap.getHeight() - 8;
        int startX = screenWidth / 2;
        int currentColor;
        int currentRed;
        int currentGreen;

        for (int y = startY; y < startY + 6; y += 2) {
            for (int x = startX; x < screenWidth; x++) {
                currentColor = bitmap.getPixel(x, y);
                currentRed = Color.red(currentColor);
                currentGreen = Color.green(currentColor);

                if (currentRed > 220 && currentGreen < 100) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Samples two points 27.5% down the rectangle, at 30% and 80% across, and classifies them by
     * their largest and smallest channels. Both points must agree for any bonus type to be
     * returned. The branch order decides ties: a red maximum is checked before blue and green.
     */
    public static BonusType detectBonusType(Bitmap bitmap,
            int startX,
            int startY,
            int endX,
            int endY) {
        int colorRegion1 = bitmap.getPixel(
                startX + (int) ((endX - startX) * 0.3),
                startY + (int) ((endY - startY) * 0.275));
        int redRegion1 = Color.red(colorRegion1);
        int greenRegion1 = Color.green(colorRegion1);
        int blueRegion1 = Color.blue(colorRegion1);
        int colorRegion2 = bitmap.getPixel(
                startX + (int) ((endX - startX) * 0.8),
                startY + (int) ((endY - startY) * 0.275));
        int redRegion2 = Color.red(colorRegion2);
        int greenRegion2 = Color.green(colorRegion2);
        int blueRegion2 = Color.blue(colorRegion2);
        int maxRgb1 = Math.max(redRegion1, Math.max(greenRegion1, blueRegion1));
        int maxRgb2 = Math.max(redRegion2, Math.max(greenRegion2, blueRegion2));
        int minRgb1 = Math.min(redRegion1, Math.min(greenRegion1, blueRegion1));
        int minRgb2 = Math.min(redRegion2, Math.min(greenRegion2, blueRegion2));
        // Saturation here is the spread between the largest and smallest channel. A gray pixel
        // such as (120,118,125) has a spread of 7.
        int col1SaturationDistance = maxRgb1 - minRgb1;
        int col2SaturationDistance = maxRgb2 - minRgb2;

        // Only when both points are near gray does this early return fire. A single gray point
        // goes through the color branches and usually ends at the final NO_BONUS.
        if (col1SaturationDistance < 50 && col2SaturationDistance < 50) {
            return BonusType.NO_BONUS;
        } else if (maxRgb1 == redRegion1 && maxRgb2 == redRegion2) {
            ColorRange colorStart = ColorRange.brownTone();

            if (colorStart.matchesPixel(colorRegion1)
                    && colorStart.matchesPixel(colorRegion2)) {
                return BonusType.START_NO_BONUS;
            } else if (Math.abs(greenRegion1 - blueRegion1) < 30
                    && Math.abs(greenRegion2 - blueRegion2) < 30) {
                return BonusType.DW_BONUS;
            } else if (greenRegion1 > 130 && greenRegion2 > 130) {
                return BonusType.TW_BONUS;
            } else if (Math.abs(redRegion1 - blueRegion1) < 40
                    && Math.abs(redRegion2 - blueRegion2) < 40) {
                return BonusType.QW_BONUS;
            }
        } else if (maxRgb1 == blueRegion1 && maxRgb2 == blueRegion2
                && minRgb1 == redRegion1 && minRgb2 == redRegion2) {
            // A red branch that matches none of its tests does not fall through to these branches.
            // It ends at the final NO_BONUS.
            return BonusType.DL_BONUS;
        } else if (maxRgb1 == greenRegion1 && maxRgb2 == greenRegion2
                && minRgb1 == blueRegion1 && minRgb2 == blueRegion2) {
            return BonusType.TL_BONUS;
        } else if (maxRgb1 == greenRegion1 && maxRgb2 == greenRegion2
                && minRgb1 == redRegion1 && minRgb2 == redRegion2) {
            return BonusType.QL_BONUS;
        }

        // Reached for mixed or unmatched color patterns, including a red maximum that matched no
        // sub-test.
        return BonusType.NO_BONUS;
    }

    /**
     * Landscape screenshots are always reported as blank. With checkSquareEdge, the board counts
     * as blank when eight times measureBorderHeight is less than the width. Otherwise column 0 is
     * scanned from the bottom, and the answer comes from the blue channel of one chosen pixel.
     */
    public static boolean isBlankBoard(Bitmap screenBitmap,
                                       ScreenInsets noControlsInsets,
                                       boolean checkSquareEdge) {
        boolean emptyBoardFound = false;
        boolean isLandscape = BitmapUtils.isLandscape(screenBitmap);

        if (isLandscape) {
            emptyBoardFound = true;
        } else if (checkSquareEdge) {
            // Example: with width 1080, border heights up to 134 pass, since 134 * 8 = 1072, and
            // 135 does not.
            emptyBoardFound = measureBorderHeight(screenBitmap, noControlsInsets)
                    * 8 < screenBitmap.getWidth();
        } else {
            int offset = 2 + BitmapUtils.computeOffset(screenBitmap, noControlsInsets);
            int baseY = screenBitmap.getHeight() - 1 - offset;
            int startY = baseY;
            int pixel = screenBitmap.getPixel(0, startY);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);

            // Skip black rows
            while (red < 5 && green < 5 && blue < 5) {
                // Skips rows whose pixel in column 0 has every channel under 5 before the color
                // tests start.
                startY--;
                pixel = screenBitmap.getPixel(0, startY);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
            }

            int max = Math.max(Math.max(red, green), blue);
            int min = Math.min(Math.min(red, green), blue);
            int limit = 0;
            boolean isTileColor;
            boolean isBackgroundColor;

            // Go up until two successive rows show a tile or background color,
            // or the upper half of the screen is reached
            while (true) {
                // Tile color is a mid gray: every channel between 141 and 204, with a spread under
                // 10. Background color is a narrow light range that is a little warmer in red.
                isTileColor = (red > 140 && red < 205
                        && green > 140 && green < 205
                        && blue > 140 && blue < 205)
                        && ((max - min) < 10);

                isBackgroundColor = (red > 230 && red < 240
                        && green > 228 && green < 238
                        && blue > 225 && blue < 235);

                if (isTileColor || isBackgroundColor) {
                    limit++;
                } else {
                    limit = 0;
                }

                // Two consecutive matching rows stop the scan. A single matching row followed by a
                // non-matching one resets the count.
                if (limit > 1) {
                    emptyBoardFound = false;
                    break;
                }

                startY--;
                // Passing above the middle of the screen without two matching rows marks the board
                // as blank for now and triggers the brightness scan below.
                if (startY < screenBitmap.getHeight() / 2) {
                    emptyBoardFound = true;
                    break;
                }

                pixel = screenBitmap.getPixel(0, startY);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                max = Math.max(Math.max(red, green), blue);
                min = Math.min(Math.min(red, green), blue);
            }

            if (emptyBoardFound) {
                // From the base row go up until two successive rows are
                // clearly brighter than the base row
                pixel = screenBitmap.getPixel(0, baseY);
                // Rows are compared against the base row, the one just above the bottom offset
                // before the black rows were skipped.
                int baseRed = Color.red(pixel);
                int baseGreen = Color.green(pixel);
                int baseBlue = Color.blue(pixel);
                red = baseRed;
                green = baseGreen;
                blue = baseBlue;
                int scanY = baseY;
                limit = 0;

                while (true) {
                    // A row counts only if all three channels are more than 20 above the base. Two
                    // such rows in a row end the scan, and startY is set to the second of them.
                    // The loop has no lower row limit.
                    if (red > baseRed + 20 && green > baseGreen + 20 && blue > baseBlue + 20) {
                        limit++;
                    } else {
                        limit = 0;
                    }

                    if (limit > 1) {
                        startY = scanY;
                        break;
                    }

                    scanY -= 1;
                    pixel = screenBitmap.getPixel(0, scanY);
                    red = Color.red(pixel);
                    green = Color.green(pixel);
                    blue = Color.blue(pixel);
                }
            }
            // Both paths end here. Three rows above where the scan stopped, a blue channel above
            // 200 decides the result. The flag set by the loops is overwritten, so a stop on
            // background rows such as (235,233,230) still yields true.
            startY -= 3;
            emptyBoardFound = Color.blue(screenBitmap.getPixel(0, startY)) > 200;
        }

        // In portrait mode without checkSquareEdge, only the blue channel of that single pixel
        // decides the result.
        return emptyBoardFound;
    }
}
