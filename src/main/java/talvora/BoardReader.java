/*
 * Locates a 15×15 board in a screenshot and classifies each cell. readBoard sets shared fields in
 * a fixed order (scale, darkTheme, hasMargin, edgeWidth, left, top, right, cellSize), because
 * later steps read earlier ones. findBoardLeft and computeBoardRight use edgeWidth, and
 * findBoardTop uses left and scale. Each cell is cut out, scaled to 32×32 and passed to the
 * TileClassifier. Cells that stay '?' are saved as PNGs and recorded as UnknownTile entries in
 * unknownTiles, which is cleared at the start of every read.
 */
package talvora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

import java.util.ArrayList;
import java.util.List;

public class BoardReader {

    // Left x coordinate in pixels of the left edge of the board
    protected int left;

    // Top y coordinate of the board.
    protected int top;
    /**
     * Gap in pixels on each side of a cell, so the pitch between cells is cellSize + 2 * scale.
     */
    private float scale;
    protected float cellSize;
    /**
     * Holds the board's pixel width from computeBoardRight, not an x coordinate; readBoard divides
     * it into cells.
     */
    protected int right;

    protected boolean darkTheme;

    boolean hasMargin = false;
    /**
     * Set only when hasMargin is true; otherwise it keeps its earlier value, 0 on a fresh
     * instance.
     */
    protected int edgeWidth;

    protected TileClassifier classifier;

    /**
     * Raw list of UnknownTile entries, reused across reads.
     */
    protected ArrayList unknownTiles = new ArrayList();

    protected Context context;

    public BoardReader(Context c, TileClassifier classifier) {
        context = c;
        this.classifier = classifier;
    }

    /**
     * Walks up from the bottom inset to a border pixel on the rightmost column,
     * then left until the blue channel jumps by 10 or more.
     */
    private int findRightEdge(Bitmap bitmapScreenA, ScreenInsets insets) {
        int row = insets.getBottomInset() - 1;
        int col = bitmapScreenA.getWidth() - 1;
        while (!TileImageUtils.isBorderColor(bitmapScreenA, col, row))
            row--;
        int blue = Color.blue(bitmapScreenA.getPixel(col, row));
        int deltaBlue = 0;
        while ((deltaBlue < 10) && (col != 0)) {
            col--;
            int newBlue = Color.blue(bitmapScreenA.getPixel(col, row));
            deltaBlue = Math.abs(newBlue - blue);
            blue = newBlue;
        }
        // The loop stops on the first column past the jump, so stepping back returns the last
        // column of the matching run. From the right, blues 200, 200, 185 stop on the 185 column
        // and return the column just to its right. With no jump at all the result is 1.
        col++;
        return col;
    }
    protected int computeBoardRight(Bitmap bitmapScreen, ScreenInsets insets, int left) {
        // The width is capped by the right inset. Portrait assumes equal margins: width 1080 with
        // left 20 gives 1040. Landscape doubles the margin beyond edgeWidth and then subtracts
        // edgeWidth: 2000, 300 and 100 give 2000 - 400 - 100 = 1500.
        int width = Math.min(bitmapScreen.getWidth(), insets.getRightInset());
        if(BitmapUtils.isLandscape(bitmapScreen))
            return (width - (left - edgeWidth) * 2) - edgeWidth;
        else
            return width - left * 2;
    }


    /**
     * The top argument is not read. In the dark theme only row h/2 is scanned, starting at
     * edgeWidth in landscape.
     */
    protected int findBoardLeft(Bitmap bitmapA, int top) {
        //scan rightward from the left edge for the first black pixel near mid-height
        int boardLeft = 0;
        int y = bitmapA.getHeight() / 2;

        if (darkTheme) {
            if (BitmapUtils.isLandscape(bitmapA)) {
                boardLeft = edgeWidth;
            }
            while (!TileImageUtils.isBlackPixel(bitmapA, boardLeft, y))
                ++boardLeft;
        } else {
            // In the light theme each column is checked over rows h/2 up to h/2 + w/15; if no
            // column has a black pixel, the result equals the width.
            int endSearch = bitmapA.getHeight() / 2 + bitmapA.getWidth() / 15;
            boolean found = false;
            while (boardLeft < bitmapA.getWidth()) {
                for (y = bitmapA.getHeight() / 2; y < endSearch; ++y) {
                    if (TileImageUtils.isBlackPixel(bitmapA, boardLeft, y)) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    break;
                else
                    ++boardLeft;
            }
        }
        return boardLeft;
    }

    protected int findBoardTop(Bitmap bitmapA, ScreenInsets insets) {
        int y = 0;
        if (darkTheme) {
            // Climbs column left from mid-height until green differs by 10 or more from the
            // starting pixel. It then moves to the middle column and returns the first non-black
            // row above the black run found there.
            y = bitmapA.getHeight() / 2;
            //climb along the board's left column until the green channel changes
            int colorA = bitmapA.getPixel(left, y);
            int refGreen = Color.green(colorA);
            int newGreen = Color.green(colorA);
            while (Math.abs(newGreen - refGreen) < 10) {
                --y;
                newGreen = Color.green(bitmapA.getPixel(left, y));
            }
            //middle column
            int x = bitmapA.getWidth() / 2;
            //climb to the next black pixel, then past the black run
            while (!TileImageUtils.isBlackPixel(bitmapA, x, y))
                --y;
            while (TileImageUtils.isBlackPixel(bitmapA, x, y))
                --y;
            return y;
        } else {
            // Walks down column 0 from the top inset until green differs by 6 or more from the row
            // at the inset.
            y = insets.getTopInset();

            boolean horizLineFound = false;
            //move down from the top inset until the green channel changes
            int colorA = bitmapA.getPixel(0, y);
            int refGreen = Color.green(colorA);
            int newGreen = Color.green(colorA);
            while (Math.abs(newGreen - refGreen) < 6) {
                ++y;
                newGreen = Color.green(bitmapA.getPixel(0, y));
            }
            //middle column
            int x = bitmapA.getWidth() / 2;
            //look for a black pixel on this row, from the middle across 1/15 of the width
            int endSearch = bitmapA.getWidth() / 2 + bitmapA.getWidth() / 15;
            while (x < endSearch) {
                if (TileImageUtils.isBlackPixel(bitmapA, x, y)) {
                    horizLineFound = true;
                    break;
                }
                ++x;
            }

            //nothing black on this row: search further down, then add the scale
            if ((!horizLineFound) && (!TileImageUtils.isBlackPixel(bitmapA, bitmapA.getWidth() / 2, y))) {
                while (y < bitmapA.getHeight()) {
                    for (x = bitmapA.getWidth() / 2; x < endSearch; ++x) {
                        if (TileImageUtils.isBlackPixel(bitmapA, x, y)) {
                            horizLineFound = true;
                            break;
                        }
                    }
                    if (horizLineFound)
                        break;
                    else
                        ++y;
                }
                // The row found lower down is offset by the cell gap; y 400 with scale 2.5 returns
                // 402.
                return (int)(y + scale);
            }
            return y;
        }
    }


    /**
     * Returns the top of the board plus its span, plus one.
     */
    public int getBoardSpan() {
        // right holds the board width here, so this adds that width to top.
        return top + right + 1;
    }

    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }

    public Tile[][] readBoard(final Bitmap bitmapOfBoardScreen, ScreenInsets insets, List alphabet, float scale) {
        final int rows = 15;
        final int columns = 15;

        this.scale = scale;
        // darkTheme comes from TileImageUtils.isLandscape on the screen and insets, while
        // hasMargin comes from BitmapUtils.isLandscape.
        darkTheme = TileImageUtils.isLandscape(bitmapOfBoardScreen, insets);

        hasMargin = BitmapUtils.isLandscape(bitmapOfBoardScreen);

        if (hasMargin) {
            edgeWidth = findRightEdge(bitmapOfBoardScreen, insets);
        }

        // Runs before top is updated; findBoardLeft ignores the top argument, so the older value
        // has no effect.
        left = findBoardLeft(bitmapOfBoardScreen, top);
        top = findBoardTop(bitmapOfBoardScreen, insets);
        right = computeBoardRight(bitmapOfBoardScreen, insets, left);
        // The gaps are taken off before dividing: right 1040 and scale 2 give (1040 - 60) / 15 ≈
        // 65.33 per cell.
        cellSize = (right - (scale * 2 * rows)) / (float) rows;

        Tile[][] gameBoard = new Tile[rows][columns];
        unknownTiles.clear();

        int answerCnt = 0;
        
        // first index is the row, second the column
        for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {

            for (int columnIndex = 0; columnIndex < columns; ++columnIndex) {
                // Each earlier column adds cellSize + 2 * scale, plus one scale before this cell.
                // With those numbers and left 20, column 3 starts at 196 + 14 + 20 = 230.
                int x = (int)(columnIndex * cellSize + (columnIndex*2+1) * scale + left);
                int y = (int)(rowIndex * cellSize + (rowIndex*2+1) * scale + top);

                // The size is truncated to whole pixels, for both width and height.
                Bitmap bitmapTile = Bitmap.createBitmap(bitmapOfBoardScreen, x, y, (int)cellSize, (int)cellSize);
                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmapTile, 32, 32);
                try {
                    // Any exception from classification becomes a plain '?' tile, so one bad cell
                    // does not abort the board.
                    gameBoard[rowIndex][columnIndex] = classifier.classify(scaledBitmap, bitmapOfBoardScreen.getWidth(), alphabet);

                    // Turning '.' into '?' means empty squares found by the stroke test are also
                    // saved and reported as unknown.
                    if(gameBoard[rowIndex][columnIndex].letter == '.') {
                        //board square was empty
                        gameBoard[rowIndex][columnIndex].letter = '?';
                    }
                }
                catch(Exception ex) {
                    gameBoard[rowIndex][columnIndex] = new Tile();
                    gameBoard[rowIndex][columnIndex].letter = '?';
                }
                if (gameBoard[rowIndex][columnIndex].letter == '?') {
                    // answerCnt numbers only the unknown cells and restarts at 0 on every read, so
                    // the file names repeat between reads.
                    String uTileFilename = Integer.toString(answerCnt) + "UBoardTile.png";
                    BitmapUtils.savePng(context, uTileFilename, bitmapTile);
                    ++answerCnt;
                    // Computed on the 32×32 scaled tile, not on the screen-sized crop.
                    boolean non3xTopLeft = !TileImageUtils.hasTopRightInk(scaledBitmap);
                    boolean multiletter = false;
                    // The features of this cell, or null when it was not matched.
                    int[] pixels = classifier.getFeatures();
                    UnknownTile uTile = new UnknownTile(uTileFilename,
                            columnIndex, rowIndex, true, non3xTopLeft, multiletter, pixels);
                    unknownTiles.add(uTile);
                }
                // Both bitmaps are recycled at the end of every cell, so the classifier must not
                // keep them; UnknownTile receives only the file name.
                bitmapTile.recycle();
                scaledBitmap.recycle();
            }

        }
        return gameBoard;
    }

}
