/*
 * Finds the board square in a screenshot by scanning pixel rows and columns against colour
 * thresholds, then cuts it into equal cells and hands each cell to the classifier. detectBoard and
 * readBoard first reset largeScreen, scale and gridSize, because the edge finders read those
 * fields. They then chain findBoardLeft (which yields a row coordinate), findBoardEdge,
 * findBoardWidth and spacing to set boardLeft, boardSize and boardTop. detectBoard ends with a
 * grid-line count check. readBoard crops gridSize by gridSize cells and records every cell read as
 * '?' as an UnknownTile backed by a saved PNG.
 */
package app.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the board in a screenshot and crops a gridSize by gridSize array of cells. scale is
 * assigned from the caller's factor in both readBoard and detectBoard.
 */
public class BoardReader {

    protected TileClassifier classifier;

    protected Context context;

    /**
     * Pixel origin and side length of the board, written by detectBoard and readBoard and read
     * back by checkGridAlignment and the cell loop.
     */
    protected int boardLeft;
    protected int boardTop;
    protected int boardSize;

    protected int edgeLeft = 0;
    protected int edgeRight = 0;
    protected int edgeTop = 0;
    /**
     * Cells per side. Kept at 15 while the board is being located, because findBoardLeft divides
     * the measured width by it; readBoard switches it to 11 for small boards only after location.
     */
    protected int gridSize = 15;

    /**
     * Cleared at the start of each readBoard and filled with one UnknownTile per '?' cell;
     * getUnknownTiles returns this same list, so a later readBoard empties the list an earlier
     * caller holds.
     */
    protected ArrayList unknownTiles = new ArrayList();

    /**
     * Set from TileColorUtils.hasBlueEdge at the start of each pass, and picks between the two
     * scanning strategies in every edge finder.
     */
    private boolean largeScreen = false;

    /**
     * Caller's pixel factor; 350 * scale is trimmed from widths in large-screen landscape layouts,
     * and it also sets small step sizes in the edge finders.
     */
    private float scale;


    public BoardReader(Context context, TileClassifier classifier) {
        this.context = context;
        this.classifier = classifier;
    }


    /**
     * Ignores the bitmap, insets and flag and returns y2 minus y1. Both callers pass the found row
     * and boardSize, so boardTop becomes that row minus the board side: a row of 1400 and a side
     * of 1000 give a top of 400.
     */
    private int spacing(Bitmap bitmapSource, ScreenInsets insets, int y2, int y1, boolean onSide) {
        return y2 - y1;
    }


    /**
     * Returns the higher (smaller y) of two bottom-edge rows. The first is found at column 0. On
     * screens that are not large, the second is found at the rightmost column whose pixel just
     * below the first edge has a bright channel; on large screens only the column-0 row is used.
     */
    private int findBoardTop(Bitmap bitmapSource, ScreenInsets insets) {
        int x = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
        int y1 = findBottomEdge(bitmapSource, insets, 0);
        int y2 = y1;
        if (!largeScreen) {
            // Walks left from the last usable column along the row under the first edge until any
            // channel reaches 250; y1 keeps its +1, and that advanced value is what enters the
            // final min.
            for (y1 += 1; ; x--) {
                int colorRed = Color.red(bitmapSource.getPixel(x, y1));
                int colorGreen = Color.green(bitmapSource.getPixel(x, y1));
                int colorBlue = Color.blue(bitmapSource.getPixel(x, y1));
                if (colorRed >= 250 || colorGreen >= 250 || colorBlue >= 250)
                    break;
            }

            y2 = findBottomEdge(bitmapSource, insets, x);
        }
        return Math.min(y1, y2);
    }


    /**
     * Climbs from the bottom of the bitmap, less BitmapUtils.computeOffset, at column x. On large
     * screens it first shifts landscape columns left by 350 * scale when they are far enough
     * right.
     */
    private int findBottomEdge(Bitmap bitmapSource, ScreenInsets insets, int x) {
        int y = bitmapSource.getHeight() - 1;
        if (largeScreen)
            if (BitmapUtils.isLandscape(bitmapSource))
                if (x >= scale * 350) x -= scale * 350;

        y -= BitmapUtils.computeOffset(bitmapSource, insets);

        if (largeScreen) {
            y -= 2;
            int colorRed = Color.red(bitmapSource.getPixel(x, y));
            int colorGreen = Color.green(bitmapSource.getPixel(x, y));
            int colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            // Skips a strip of near-black rows, where all channels are below 5.
            while (colorRed < 5 && colorGreen < 5 && colorBlue < 5) {
                y -= 1;
                colorRed = Color.red(bitmapSource.getPixel(x, y));
                colorGreen = Color.green(bitmapSource.getPixel(x, y));
                colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            }
            // move up until two neighbouring pixels differ clearly in colour
            int difference = 0;
            // For example, a pixel of (10,10,10) under one of (40,30,20) sums to 60 and stops the
            // climb.
            while (difference < 50) {
                int currentRed = Color.red(bitmapSource.getPixel(x, y));
                int currentGreen = Color.green(bitmapSource.getPixel(x, y));
                int currentBlue = Color.blue(bitmapSource.getPixel(x, y));
                // The pre-decrement makes each pass compare row y with row y-1 and leaves y on the
                // upper pixel of the differing pair, which is the row returned.
                int nextRed = Color.red(bitmapSource.getPixel(x, --y));
                int nextGreen = Color.green(bitmapSource.getPixel(x, y));
                int nextBlue = Color.blue(bitmapSource.getPixel(x, y));
                int difRed = Math.abs(nextRed - currentRed);
                int difGreen = Math.abs(nextGreen - currentGreen);
                int difBlue = Math.abs(nextBlue - currentBlue);
                difference = difRed + difGreen + difBlue;
            }
            return y;
        } else {
            int colorRed = Color.red(bitmapSource.getPixel(x, y));
            int colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            int colorGreen = Color.green(bitmapSource.getPixel(x, y));
            // a white pixel must have been passed before the green band counts
            boolean seenWhite = false;
            // Stops on a pixel with green in 200..245, but only after a pure-white pixel has been
            // passed. seenWhite is set only after y has moved, so the starting pixel never counts
            // as white.
            while (colorGreen > 245 || colorGreen < 200 || !seenWhite) {
                y -= 1;
                colorRed = Color.red(bitmapSource.getPixel(x, y));
                colorBlue = Color.blue(bitmapSource.getPixel(x, y));
                colorGreen = Color.green(bitmapSource.getPixel(x, y));
                if (colorBlue > 250 && colorGreen > 250 && colorRed > 250)
                    seenWhite = true;
            }
        }
        return y;
    }


    /**
     * Returns a row, not a column. Starting one row above findBoardTop at the midpoint of the
     * usable width, it climbs through non-white pixels and then through white ones, landing on the
     * first pixel above the white band.
     */
    private int findBoardLeft(Bitmap bitmapSource, ScreenInsets insets, boolean small) {
        int x = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
        int y = findBoardTop(bitmapSource, insets);

        if (largeScreen)
            if (BitmapUtils.isLandscape(bitmapSource))
                x = (int) (x - (350 * scale));
        // Halving happens after the landscape trim, so the probe column is the midpoint of the
        // width left over.
        x /= 2;

        y -= 1;
        int colorRed = Color.red(bitmapSource.getPixel(x, y));
        int colorGreen = Color.green(bitmapSource.getPixel(x, y));
        // Stops as soon as red or green reaches 250.
        while (colorRed < 250 && colorGreen < 250) {
            y -= 1;
            colorRed = Color.red(bitmapSource.getPixel(x, y));
            colorGreen = Color.green(bitmapSource.getPixel(x, y));
        }

        y -= 1;
        colorRed = Color.red(bitmapSource.getPixel(x, y));
        colorGreen = Color.green(bitmapSource.getPixel(x, y));
        // Continues only while red and green both exceed 250.
        while (colorRed > 250 && colorGreen > 250) {
            y -= 1;
            colorRed = Color.red(bitmapSource.getPixel(x, y));
            colorGreen = Color.green(bitmapSource.getPixel(x, y));
        }

        int colorBlue = Color.blue(bitmapSource.getPixel(x, y - 2));

        // When the pixel two rows higher has blue above 100, portrait layouts move the row down by
        // round(cell / 14), where cell is findBoardWidth divided by gridSize. A width of 1050 with
        // 15 cells gives 70 px cells and a 5 px shift.
        if (colorBlue > 100) {
            int width = findBoardWidth(bitmapSource, insets, y, small);
            float boxWidth = width / (float) gridSize;
            if (!BitmapUtils.isLandscape(bitmapSource)) {
                if (largeScreen)
                    return (int) (y + Math.round(boxWidth * (1 / 14.0)));
                else
                    return (int) (y + Math.round(boxWidth * (1 / 14.0)));
            }
        }
        return y;
    }



    /**
     * Treats the board as centred: usable width minus twice the margin from findBoardEdge, less
     * 350 * scale in large-screen landscape. A usable width of 1080 with a margin of 30 gives
     * 1020.
     */
    protected int findBoardWidth(Bitmap bitmapSource, ScreenInsets insets, int y1, boolean small) {
        int x1 = findBoardEdge(bitmapSource, insets, y1, small);
        if (largeScreen)
            if (BitmapUtils.isLandscape(bitmapSource))
                return (int) (Math.min(bitmapSource.getWidth(), insets.getRightInset()) - (2 * x1) - (scale * 350));
        return Math.min(bitmapSource.getWidth(), insets.getRightInset()) - (2 * x1);
    }


    /**
     * Measures both margins at the same row and takes the larger for small boards, the smaller
     * otherwise. The result serves both as boardLeft and as the symmetric margin in
     * findBoardWidth.
     */
    protected int findBoardEdge(Bitmap bitmapSource, ScreenInsets insets, int y, boolean small) {
        int x1 = findLeftEdge(bitmapSource, insets, y, small);
        int x2 = findRightEdge(bitmapSource, insets, y, small);
        if (small)
            return Math.max(x1, x2);
        return Math.min(x1, x2);
    }


    /**
     * Samples the row that lies width/30 pixels above y.
     */
    protected int findLeftEdge(Bitmap bitmapSource, ScreenInsets insets, int y, boolean small) {
        int y1 = y - bitmapSource.getWidth() / 30;

        int x = 0;
        int colorRed = Color.red(bitmapSource.getPixel(x, y1));
        while (colorRed < 250) {
            colorRed = Color.red(bitmapSource.getPixel(++x, y1));
        }
        // The compound assignment narrows x + scale back to int, so x=40 with scale 2.75 becomes
        // 42.
        x += scale;

        int colorBlue = Color.blue(bitmapSource.getPixel(x, y1));
        while (colorBlue > 245) {
            colorBlue = Color.blue(bitmapSource.getPixel(++x, y1));
        }
        int colorBlue2 = Color.blue(bitmapSource.getPixel(x + (int) (scale * 2), y1));

        // If the pixel 2 * scale further on is blue-ish, x moves left by 5% of an estimated cell.
        // With width 1080 and x 40 on a 15-cell board: w is 1000, the cell is 66.7, and the shift
        // rounds to 3, giving 37, clamped at 0.
        if (colorBlue2 > 100) {
            int w = bitmapSource.getWidth() - x * 2;
            if (largeScreen)
                if (BitmapUtils.isLandscape(bitmapSource))
                    w = (int) (bitmapSource.getWidth() - x * 2 - (350 * scale));
            x = (int) (x - Math.round((small ? w / 11f : w / 15f) * 0.05));
            if (x < 0)
                x = 0;
        }

        return x;
    }


    /**
     * Mirrors findLeftEdge from the right end of the usable width. It returns the margin width - x
     * rather than a column, so the result is comparable with findLeftEdge's.
     */
    protected int findRightEdge(Bitmap bitmapSource, ScreenInsets insets, int y, boolean small) {
        int width = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
        int y1 = y - bitmapSource.getWidth() / 30;

        int x = width;
        int colorRed = Color.red(bitmapSource.getPixel(x, y1));
        while (colorRed < 250) {
            colorRed = Color.red(bitmapSource.getPixel(--x, y1));
        }
        x -= scale;

        int colorBlue = Color.blue(bitmapSource.getPixel(x, y1));
        while (colorBlue > 245) {
            colorBlue = Color.blue(bitmapSource.getPixel(--x, y1));
        }
        int colorBlue2 = Color.blue(bitmapSource.getPixel(x - (int) (scale * 2), y1));

        if (colorBlue2 > 100) {
            int w = bitmapSource.getWidth() - x * 2;
            if (largeScreen)
                if (BitmapUtils.isLandscape(bitmapSource))
                    w = (int) (bitmapSource.getWidth() - x * 2 - (350 * scale));
            // The 5% cell shift is subtracted here as well. It moves x left, which grows the
            // returned margin; the clamp only bounds x from above.
            x = (int) (x - Math.round((small ? w / 11f : w / 15f) * 0.05));
            if (x > width)
                x = width;
        }

        return width - x;
    }


    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }


    /**
     * Starts half a nominal step (boardSize/15) below boardTop and scans rows left to right. The
     * scan ends once it has seen a white pixel, then a grey grid pixel (channels 231..239) on the
     * current row, and then any pixel outside the light-grey band. gridCount counts grey hits
     * after the first white pixel.
     */
    public boolean checkGridAlignment(Bitmap bitmapSource) {
        float padding = 0.5f;
        int x = boardLeft;
        int y = boardTop;
        float increment = boardSize / 15f;
        // The offset uses the unclamped step; the clamp to 1 only affects row advances.
        y += (int) (increment * padding);
        if (increment < 1.f)
            increment = 1.f;
        int Colorred = Color.red(bitmapSource.getPixel(x, y));
        int Colorblue = Color.blue(bitmapSource.getPixel(x, y));
        int Colorgreen = Color.green(bitmapSource.getPixel(x, y));
        boolean onGrid = false;
        boolean started = false;
        int gridCount = 0;
        while ((Colorred > 230 && Colorred < 242 && Colorgreen > 230
                && Colorgreen < 240 && Colorblue > 225 && Colorblue < 240)
                || !onGrid || !started) {
            if (Colorred > 250 && Colorgreen > 250 && Colorblue > 250) started = true;
            if (Colorred > 230 && Colorred < 240 && Colorgreen > 230 && Colorgreen < 240
                    && Colorblue > 230 && Colorblue < 240 && started) {
                gridCount++;
                onGrid = true;
            }
            // Past the right side, the row drops by one step and onGrid resets, so the exit needs
            // a fresh grey hit on the new row; y += increment narrows to int.
            if (x > boardSize + boardLeft) {
                y += increment;
                onGrid = false;
                x = boardLeft;
                continue;
            }
            x++;
            Colorred = Color.red(bitmapSource.getPixel(x, y));
            Colorblue = Color.blue(bitmapSource.getPixel(x, y));
            Colorgreen = Color.green(bitmapSource.getPixel(x, y));
        }
        // Compares the truncated gridCount * 1.1 with the step and with boardSize/11. For
        // boardSize 990 the step is 66 and the 11-cell width is 90; a count of 80 gives 88, which
        // is nearer 90, so the result is true.
        float grid = ((int) (gridCount * 1.1));
        float boardWidth = boardSize / 11f;
        float testBoardIncrement = Math.abs(increment - grid);
        float testBoardWidth = Math.abs(boardWidth - grid);
        return testBoardWidth < testBoardIncrement;

    }


    /**
     * Runs the same location chain as readBoard with small forced false, leaves the geometry in
     * the fields, and returns checkGridAlignment's comparison.
     */
    public boolean detectBoard(Bitmap bitmapSource, ScreenInsets insets, float f) {
        largeScreen = TileColorUtils.hasBlueEdge(bitmapSource, insets);
        scale = f;
        gridSize = 15;
        int y = findBoardLeft(bitmapSource, insets, false);
        boardLeft = findBoardEdge(bitmapSource, insets, y, false);
        boardSize = findBoardWidth(bitmapSource, insets, y, false);
        boardTop = spacing(bitmapSource, insets, y, boardSize, false);
        return checkGridAlignment(bitmapSource);

    }


    public Tile[][] readBoard(Bitmap bitmapSource, ScreenInsets insets, List usedTiles, boolean small, float f) {
        largeScreen = TileColorUtils.hasBlueEdge(bitmapSource, insets);
        scale = f;
        gridSize = 15;
        int y = findBoardLeft(bitmapSource, insets, small);

        boardLeft = findBoardEdge(bitmapSource, insets, y, small);
        boardSize = findBoardWidth(bitmapSource, insets, y, small);
        boardTop = spacing(bitmapSource, insets, y, boardSize, small);

        // Cells are cut at truncated multiples of the float step, each (int) step pixels square. A
        // step of 66.4 puts column 3 at boardLeft + 199.
        gridSize = small ? 11 : 15;
        float increment = boardSize / (float) gridSize;
        Tile[][] result = new Tile[gridSize][gridSize];
        int unknownCount = 0;
        unknownTiles.clear();
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int x = (int) (boardLeft + col * increment);
                int boardY = (int) (boardTop + row * increment);
                Bitmap tmpBitmap =
                        Bitmap.createBitmap(bitmapSource, x, boardY, (int) increment, (int) increment);
                try {
                    result[row][col] = classifier.recognize(tmpBitmap, usedTiles);
                    // A '.' result is rewritten to '?' so the cell is recorded below; an exception
                    // from the classifier also yields '?'.
                    if (result[row][col].letter == '.') result[row][col].letter = '?';
                } catch (Exception e) {
                    result[row][col] = new Tile();
                    result[row][col].letter = '?';
                }
                if (result[row][col].letter == '?') {
                    // unknownCount restarts at 0 on each call, so the file names run
                    // 0UBoardTile.png, 1UBoardTile.png and so on.
                    String filename = Integer.toString(unknownCount++) + "UBoardTile.png";
                    BitmapUtils.savePng(context, filename, tmpBitmap);
                    Bitmap bm4 = BitmapUtils.scaleBitmap(tmpBitmap, 32, 32);
                    // rightMark holds the negation of hasTopRightMarker on the 32x32 copy.
                    boolean rightMark = !TileColorUtils.hasTopRightMarker(bm4);
                    boolean redPixel = TileColorUtils.hasRedPixel(bm4);
                    int[] histogram = classifier.getHistogram();
                    // The UnknownTile receives the file name rather than the bitmap, which is what
                    // allows the crop to be recycled just below.
                    UnknownTile tile = new UnknownTile(filename, col, row, true, rightMark, redPixel, histogram);
                    unknownTiles.add(tile);
                    bm4.recycle();
                }
                tmpBitmap.recycle();
            }
        }

        return result;
    }

}
