/*
 * Finds the board in a screenshot by walking pixel rows and columns until colours cross fixed
 * thresholds. It then cuts the board into gridSize by gridSize square cells, scales each to 32 by
 * 32 and classifies it. On dark boards findGridEdge leaves cell offsets that findBoardStart copies
 * into gridOffset, which the margin scans then apply, so findBoardStart must run before
 * findGridOffset there. wideScreen, set by isDarkBoard and recognizeBoard, moves several sample
 * columns. Unreadable cells are saved as images and collected in unknownTiles.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.DebugLog;
import app.log.ScreenInsets;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

public class BoardScanner {

    /**
     * Moves both margins inward on dark boards. It holds the last value findBoardStart chose, or 0
     * before it has run.
     */
    protected int gridOffset = 0;
    protected int cellOffsetA = 0;
    protected int cellOffsetB = 0;
    protected int gridSize = 15;
    protected Context context;
    protected TileClassifier tileClassifier;
    /**
     * Cleared and refilled on each recognizeBoard call. getUnknownTiles returns this same list, so
     * a later scan replaces what an earlier caller holds.
     */
    protected ArrayList unknownTiles = new ArrayList();
    /**
     * Set from ImageFilters.hasThinMargin. In wide layouts the bottom row and the dark-board edge
     * are found from the left column alone.
     */
    boolean wideScreen = false;

    public BoardScanner(Context context, TileClassifier tileClassifier) {
        this.context = context;
        this.tileClassifier = tileClassifier;
    }

    /**
     * On a light board this returns boardEnd minus gridWidth, since the grid is square; a lower
     * edge at 1500 with width 1050 gives a top of 450. On a dark board both arguments are ignored
     * and findGridEdge is scanned from the left column and, outside wide layouts, from a right
     * column. The smaller y, nearer the top, wins, and its cell offset becomes gridOffset; on a
     * tie the left offset is used.
     */
    private int findBoardStart(Bitmap bitmap, ScreenInsets insets, int boardEnd, int gridWidth, boolean darkBoard) {
        int startY = boardEnd - gridWidth;
        if (darkBoard) {
            /* find the grid edge scanning at the left side */
            int x = 0;
            int y = findGridEdge(bitmap, insets, boardEnd, gridWidth, x, true);

            x = Math.min(bitmap.getWidth(), insets.getRightInset()) - 1;
            if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
                x = (int) (x - 350 * context.getResources().getDisplayMetrics().density);
            }
            int x2;
            if (wideScreen) {
                x2 = y;
            } else {
                /* scan again at the right side */
                x2 = findGridEdge(bitmap, insets, boardEnd, gridWidth, x, false);
            }
            if (Math.min(y, x2) == y) {
                /* use the highest result */
                gridOffset = cellOffsetA;
            } else {
                gridOffset = cellOffsetB;
            }
            startY = Math.min(y, x2);
        }
        return startY;
    }

    /**
     * Stores the distance from the first non-dark row to the returned row in cellOffsetA when
     * goingDown is true, otherwise in cellOffsetB. The x argument sets only the column of the
     * first upward scan; the later steps use the middle of the usable width. If no colour change
     * is met before the bitmap edge, getPixel throws.
     */
    private int findGridEdge(Bitmap bitmap, ScreenInsets insets, int boardEnd, int gridWidth, int x, boolean goingDown) {
        /* move up from just above the bottom row until the blue channel changes */
        int y = findBottomRow(bitmap, insets) - 3;
        float density = context.getResources().getDisplayMetrics().density;
        int blue1 = Color.blue(bitmap.getPixel(x, y));
        int blue2 = blue1;
        // blue1 trails blue2 by one row, so the loop stops at the first pair of neighbouring
        // pixels whose blue values differ by 10 or more.
        while (Math.abs(blue1 - blue2) < 10) {
            y--;
            blue1 = blue2;
            blue2 = Color.blue(bitmap.getPixel(x, y));
        }

        x = Math.min(bitmap.getWidth(), insets.getRightInset()) - 1;
        if (wideScreen) {
            if (BitmapUtils.isLandscape(bitmap)) {
                x = (int) (x - 350 * density);
                y += 60 * density;
            } else {
                y += 72 * density;
            }
        }

        x = x/2;
        // The cast truncates, so a density of 2.75 starts the scan 2 pixels below the edge row.
        int top = (int) (y + density);
        int red = Color.red(bitmap.getPixel(x, top));
        int green = Color.green(bitmap.getPixel(x, top));
        int blue = Color.blue(bitmap.getPixel(x, top));
        /* skip the dark area */
        while (red < 12 && green < 65 && blue < 130) {
            top++;
            red = Color.red(bitmap.getPixel(x, top));
            green = Color.green(bitmap.getPixel(x, top));
            blue = Color.blue(bitmap.getPixel(x, top));
        }

        // The reference colour is taken 3 pixels below the first non-dark row. For example, a
        // reference of (40,120,200) and a pixel of (90,150,220) give 50+30+20 = 100, which ends
        // the walk.
        int n = top + 3;
        int red0 = Color.red(bitmap.getPixel(x, n));
        int green0 = Color.green(bitmap.getPixel(x, n));
        int blue0 = Color.blue(bitmap.getPixel(x, n));
        int diff0 = 0;
        /* advance until the colour differs clearly from the reference pixel */
        while (diff0 < 80) {
            n++;
            red = Color.red(bitmap.getPixel(x, n));
            green = Color.green(bitmap.getPixel(x, n));
            blue = Color.blue(bitmap.getPixel(x, n));
            diff0 = Math.abs(red0 - red) + Math.abs(green0 - green) + Math.abs(blue0 - blue);
        }
        // A bluish stopping pixel pulls n up by a fraction of a cell in portrait. With the
        // gridWidth of 0 that the dark-board call passes, that fraction rounds to 0.
        if (blue > 100) {
            if (!BitmapUtils.isLandscape(bitmap)) {
                if (wideScreen) {
                    n -= Math.round(gridWidth/ (float)gridSize * 0.02631578947368421);
                } else {
                    n -= Math.round(gridWidth / (float) gridSize * 0.039473684210526314);
                }
            }
        }
        if (goingDown) {
            cellOffsetA = n - top;
        } else {
            cellOffsetB = n - top;
        }
        return n;
    }

    /**
     * Takes the higher row, the smaller y, of the bottom rows found at the left and right edge
     * columns.
     */
    private int findBottomRow(Bitmap bitmap, ScreenInsets insets) {
        int x = Math.min(bitmap.getWidth(), insets.getRightInset())-1;
        int y1 = findBottomRowAt(bitmap, insets, 0);
        int y2;
        if (wideScreen) {
            y2 = y1;
        } else {
            y2 = findBottomRowAt(bitmap, insets, x);
        }
        return Math.min(y1, y2);
    }

    /**
     * Walks up from the last row above the inset given by BitmapUtils.computeOffset. The 350-unit
     * shift applies only when xStart is at least that large, so the left column, 0, is never
     * moved.
     */
    private int findBottomRowAt(Bitmap bitmap, ScreenInsets insets, int xStart) {
        float density = context.getResources().getDisplayMetrics().density;
        int y = bitmap.getHeight()-1;
        int x = xStart;
        if (wideScreen && BitmapUtils.isLandscape(bitmap) && xStart >= 350 * density) {
            x -= 350 * density;
        }
        int offset = BitmapUtils.computeOffset(bitmap, insets);
        y -= offset;
        int red;
        if (wideScreen) {
            red = Color.red(bitmap.getPixel(x, y));
            // Wide layouts stop at the first pixel with red from 1 to 12, or red of 100 and above.
            while ((red < 100 && red > 12) || (red == 0)) {
                y--;
                red = Color.red(bitmap.getPixel(x, y));
            }
        } else {
            int blue;
            red = Color.red(bitmap.getPixel(x, y));
            blue = Color.blue(bitmap.getPixel(x, y));
            // Other layouts stop at red from 2 to 12, or at red of 2 or more together with blue of
            // 230 or more.
            while ((blue < 230 && red > 12) || red < 2) {
                y--;
                red = Color.red(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
        }
        return y;
    }

    /**
     * Returns a row near the board's lower edge, which recognizeBoard hands to findBoardStart as
     * boardEnd on light boards. On a light board it climbs from just above the bottom row, in the
     * middle column, over pixels in either of two light colour bands. A dark board gets the
     * unclimbed row.
     */
    protected int findStartY(Bitmap bitmap, ScreenInsets insets, boolean darkBoard) {
        float density = context.getResources().getDisplayMetrics().density;
        int x = Math.min(bitmap.getWidth(), insets.getRightInset())-1;
        int y = findBottomRow(bitmap, insets);

        if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
            x = (int)(x - 350 * density);
        }

        x = x/2;
        y--;
        int red = Color.red(bitmap.getPixel(x,y));
        int green = Color.green(bitmap.getPixel(x,y));
        int blue = Color.blue(bitmap.getPixel(x,y));
        if (!darkBoard) {
            while ((red > 200 && green > 217 && blue > 100) ||
                    (red > 210 && red < 220 && green > 210 && green < 220 && blue > 210 && blue < 220)) {
                y--;
                red = Color.red(bitmap.getPixel(x, y));
                green = Color.green(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
            int blue2 = Color.blue(bitmap.getPixel(x, y - 1));
            // Example: gridWidth 1050 on 15 cells is 70 per cell; 70 times 0.0395 is about 2.76,
            // which rounds to 3 (about 1.84, rounding to 2, in wide portrait).
            if (blue2 > 100) {
                int gridWidth = findGridWidth(bitmap, insets, y, darkBoard);
                if (!BitmapUtils.isLandscape(bitmap)) {
                    if (wideScreen) {
                        y += Math.round(gridWidth / (float) gridSize * 0.02631578947368421);
                    } else {
                        y += Math.round(gridWidth / (float) gridSize * 0.039473684210526314);
                    }
                }
            }
        }
        return y;
    }

    /**
     * Assumes equal left and right margins, so the result is the usable width minus twice the
     * chosen margin: 1080 minus 2 times 15 gives 1050.
     */
    protected int findGridWidth(Bitmap bitmap, ScreenInsets insets, int startY, boolean darkBoard) {
        float density = context.getResources().getDisplayMetrics().density;
        int startX = findGridOffset(bitmap, insets, startY, darkBoard);
        if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
            return (int)(Math.min(bitmap.getWidth(), insets.getRightInset())- startX*2 - 350 * density);
        }
        int gridWidth = Math.min(bitmap.getWidth(), insets.getRightInset())-startX*2;
        return gridWidth;
    }

    protected int findGridOffset(Bitmap bitmap, ScreenInsets insets, int startY, boolean darkBoard) {
        int offsetA = findLeftMargin(bitmap, insets, startY, darkBoard);
        int offsetB = findRightMargin(bitmap, insets, startY, darkBoard);
        int startX;
        // One startX serves both sides: the larger margin on dark boards, the smaller on light
        // ones.
        if (darkBoard) {
            startX = Math.max(offsetA, offsetB);
        } else {
            startX = Math.min(offsetA, offsetB);
        }
        return startX;
    }

    /**
     * Scans right from column 0 along one row and returns the first column that no longer matches
     * the background. In portrait that row is a thirtieth of the bitmap width above startY on
     * light boards and below it on dark boards. In landscape it is a thirtieth of startY above on
     * light boards, or a thirtieth of the height below on dark boards.
     */
    protected int findLeftMargin(Bitmap bitmap, ScreenInsets insets, int startY, boolean darkBoard) {
        int x = 0;
        int y = startY;
        float density = context.getResources().getDisplayMetrics().density;
        if (BitmapUtils.isLandscape(bitmap)) {
            if (!darkBoard) {
                y -= startY / 30;
            } else {
                y += bitmap.getHeight()/30;
            }
        } else {
            if (!darkBoard) {
                y -= bitmap.getWidth() / 30;
            } else {
                y += bitmap.getWidth()/30;
            }
        }

        int red = Color.red(bitmap.getPixel(x, y));
        int green = Color.green(bitmap.getPixel(x, y));
        int blue = Color.blue(bitmap.getPixel(x, y));
        if (darkBoard) {
            while (red < 12 && green < 65 && blue < 130) {
                x++;
                red = Color.red(bitmap.getPixel(x, y));
                green = Color.green(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
            x += gridOffset;
        } else {
            while ( (red > 200 && green > 218 && blue > 100) ||
                    (red > 205 && red < 220 && green > 210 && green < 220 && blue > 210 && blue < 220) ) {
                x++;
                red = Color.red(bitmap.getPixel(x, y));
                green = Color.green(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
            // A bluish stopping pixel pulls x left by a fraction of the estimated cell width in
            // portrait, clamped at 0. Example: width 1080 with x 20 gives 1040 / 15 ≈ 69.3; times
            // 0.0263 that is about 1.8, which rounds to 2, so x becomes 18.
            if (blue > 100) {
                float width;
                if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
                    width = (int)(bitmap.getWidth()- x*2 - 350 * density);
                } else {
                    width = bitmap.getWidth()-x*2;
                }
                float scaleX = width / 15;
                if (!BitmapUtils.isLandscape(bitmap)) {
                    x -= Math.round(scaleX * 0.02631578947368421);
                }
                if (x < 0) {
                    x = 0;
                }
            }
        }
        return x;
    }

    /**
     * Mirrors findLeftMargin from the right end of the usable width. It returns the margin as a
     * distance from that end, so it compares directly with the left margin. On light landscape
     * boards the scan starts one column further in.
     */
    protected int findRightMargin(Bitmap bitmap, ScreenInsets insets, int startY, boolean darkBoard) {
        float density = context.getResources().getDisplayMetrics().density;
        int boardWidth = Math.min(bitmap.getWidth(), insets.getRightInset())-1;
        if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
            boardWidth = (int)(boardWidth - 350 * density);
        }
        int rightMargin = boardWidth;
        int x = rightMargin;
        int y = startY;
        if (BitmapUtils.isLandscape(bitmap)) {
            if (!darkBoard) {
                y -= startY/30;
                x = boardWidth-1;
            } else {
                y += bitmap.getHeight()/30;
            }
        } else {
            if (!darkBoard) {
                y -= bitmap.getWidth()/30;
            } else {
                y += bitmap.getWidth()/30;
            }
        }
        int red = Color.red(bitmap.getPixel(x, y));
        int green = Color.green(bitmap.getPixel(x, y));
        int blue = Color.blue(bitmap.getPixel(x, y));
        if (darkBoard) {
            while (red < 12 && green < 65 && blue < 130) {
                x--;
                red = Color.red(bitmap.getPixel(x, y));
                green = Color.green(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
            x -= gridOffset;
        } else {
            while ((red > 200 && green > 220 && blue > 100) ||
                    (red > 205 && red < 220 && green > 210 && green < 220 && blue > 210 && blue < 220)) {
                x--;
                red = Color.red(bitmap.getPixel(x, y));
                green = Color.green(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
            if (blue > 100) {
                float width;
                if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
                    width = (int)(bitmap.getWidth()- x*2 - 350 * density);
                } else {
                    width = bitmap.getWidth()-x*2;
                }
                float scaleX = width/15;
                if (!BitmapUtils.isLandscape(bitmap)) {
                    x += Math.round(scaleX * 0.02631578947368421);
                }
                // rightMargin is still the full usable width here, so clamping to it yields a
                // margin of 0 below.
                if (x > rightMargin) {
                    x = rightMargin;
                }
            }
        }
        rightMargin = boardWidth - x;
        return rightMargin;
    }

    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }

    /**
     * wideScreen is assigned before findBottomRow runs because that scan reads it. The board
     * counts as dark when the pixel just above the bottom row has red below 12.
     */
    public boolean isDarkBoard(Bitmap bitmap, ScreenInsets insets) {
        float density = context.getResources().getDisplayMetrics().density;
        wideScreen = ImageFilters.hasThinMargin(bitmap, insets);
        int x = Math.min(bitmap.getWidth(), insets.getRightInset())-1;
        int y = findBottomRow(bitmap, insets);
        /* the sample column is only centred in the wide landscape layout */
        if (wideScreen && BitmapUtils.isLandscape(bitmap)) {
            x = (int)(x - 350 * density) / 2;
        }
        y--;
        int red = Color.red(bitmap.getPixel(x, y));
        boolean darkBoard = red < 12;
        return darkBoard;
    }

    /**
     * Returns cells indexed [row][column]. Each crop starts at startX and startY plus its index
     * times scale, truncated to int. Example: gridWidth 1050 on 15 cells gives scale 70, so column
     * 2, row 1 starts 140 and 70 pixels in and is 70 pixels square. Bitmap.createBitmap throws if
     * a crop leaves the screenshot.
     */
    public Tile[][] recognizeBoard(Bitmap bitmap, ScreenInsets insets, List wordList, boolean darkBoard) {

        wideScreen = ImageFilters.hasThinMargin(bitmap, insets);
        gridSize = 15;
        if (darkBoard) {
            gridSize = 11;
        }

        int startX;
        int startY;
        int gridWidth;
        if (darkBoard) {
            // The top edge comes first here because findBoardStart sets gridOffset, which
            // findGridOffset and findGridWidth use through the margin scans.
            startY = findBoardStart(bitmap, insets, 0, 0, darkBoard);
            startX = findGridOffset(bitmap, insets, startY, darkBoard);
            gridWidth = findGridWidth(bitmap, insets, startY, darkBoard);
        } else {
            /* detect top edge of board */
            startY = findStartY(bitmap, insets, darkBoard);
            /* detect horizontal position of board */
            startX = findGridOffset(bitmap, insets, startY, darkBoard);
            gridWidth = findGridWidth(bitmap, insets, startY, darkBoard);
            // On light boards the width must be known before the top is derived from the lower
            // edge.
            startY = findBoardStart(bitmap, insets, startY, gridWidth, darkBoard);
        }
        float scale = gridWidth/(float)(gridSize);
        Bitmap tempBitmap;
        Bitmap scaledBitmap;

        Tile[][] tiles = new Tile[gridSize][gridSize];
        unknownTiles.clear();
        int unknownIndex = 0;

        DebugLog.log("startX " + String.valueOf(startX));
        DebugLog.log("startY " + String.valueOf(startY));
        DebugLog.log("boardWH " + String.valueOf(gridWidth));
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                tempBitmap = Bitmap.createBitmap(bitmap, (int)(x * scale + startX), (int)(y * scale + startY), (int)(scale), (int)(scale));
                scaledBitmap = BitmapUtils.scaleBitmap(tempBitmap, 32, 32);
                try {
                    tiles[y][x] = tileClassifier.recognize(scaledBitmap, wordList);
                    // A '.' result and a classifier exception both end up as '?', the value that
                    // routes a cell to the unknown list.
                    if (tiles[y][x].letter == '.') {
                        tiles[y][x].letter = '?';
                    }
                } catch (Exception e) {
                    tiles[y][x] = new Tile();
                    tiles[y][x].letter = '?';
                }
                if (tiles[y][x].letter == '?') {
                    // The unscaled crop is saved under a running number that restarts at 0 each
                    // scan. The classifier features are read right after this cell's recognition,
                    // before the next cell is classified.
                    String fileName = Integer.toString(unknownIndex) + "UBoardTile.png";
                    BitmapUtils.savePng(context, fileName, tempBitmap);
                    unknownIndex++;
                    /* bottom edge */
                    boolean isBottomEdge = true;
                    /* top right marker */
                    boolean hasTopRightMarker = !ImageFilters.hasUpperRightMark(scaledBitmap);
                    /* red highlight */
                    boolean isSelected = ImageFilters.hasRedMark(scaledBitmap);
                    UnknownTile unknownTile = new UnknownTile(fileName, x, y, isBottomEdge,
                            hasTopRightMarker, isSelected, tileClassifier.getFeatures());
                    unknownTiles.add(unknownTile);
                }
                // Both bitmaps are recycled once the cell is done; the UnknownTile keeps only the
                // file name.
                scaledBitmap.recycle();
                tempBitmap.recycle();
            }
        }

        return tiles;
    }

}
