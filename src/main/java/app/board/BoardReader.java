/*
 * Locates a game board in a screenshot by scanning pixel colours, then either picks the board type
 * (analyzeBoard) or reads every cell into a Tile grid (readBoard). Both run findBoardLeft,
 * computeTileWidth, findBoardBottom and measureRowHeight in that order, since each reads fields
 * the earlier ones set: leftOffset, width and bottomOffset. readBoard marks cells with
 * detectTiles, which combines isBlankRegion and isTileAt, sends marked crops to the LetterReader,
 * retries '?' cells, and records the rest in unknownTiles. Several scans are unbounded loops over
 * Bitmap.getPixel, so an image lacking the expected colours makes them run off the edge, where
 * getPixel throws IllegalArgumentException.
 */
package app.board;

import app.board2.BoardType;
import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.scoring.BonusType;
import app.scoring.QuadBonusScoring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Board reader class.
 */
public class BoardReader
{
    /**
     * Board rectangle in bitmap pixels, filled by the geometry chain: left from findBoardLeft,
     * width from computeTileWidth, top from the row findBoardBottom returns, height from
     * measureRowHeight. detectTiles, detectGameMode and readBoard divide these by a grid size to
     * place cells.
     */
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    /**
     * Written by detectTiles each time it runs and reset to false at the start of readBoard; when
     * true the bottom grid row is left without tiles.
     */
    protected boolean skipLastRow;

    /**
     * Distance from the first white column on the middle row to the left edge findBoardLeft
     * returns; written on every return path there and subtracted by findBoardRight, so
     * findBoardLeft must run first.
     */
    protected int leftOffset = 0;
    /**
     * Written by findBoardBottom as its returned row minus the top of the white band (one less on
     * one path), then subtracted by measureRowHeight, which therefore must run after it.
     */
    protected int bottomOffset = 0;

    /*
     * Number of rows and columns on the board.
     */

    protected int gridSize = BoardType.CLASSIC.getBoardSize();

    /*
     * Tile recognizer.
     */

    protected LetterReader tileRecognizer;

    /*
     * Context.
     */

    protected Context context;

    /*
     * Unknown tiles.
     */

    protected ArrayList unknownTiles = new ArrayList();

    /**
     * Result of BoardImageAnalyzer.isBlankBoard, refreshed at the start of analyzeBoard and
     * readBoard; it picks the width formula in computeTileWidth and the edge margin in
     * findBoardLeft.
     */
    private boolean isNarrow = false;

    /*
     * Screen scaling factor.
     */

    private float scale;

    /**
     * Board constructor.
     */
    public BoardReader(Context context, LetterReader tileRecognizer)
    {
        this.context = context;
        this.tileRecognizer = tileRecognizer;
    }

    /**
     * Find the bottom edge of the board and record its offset from the top of the white band.
     */
    private int findBoardBottom(Bitmap bm, int left, BoardType boardType)
    {
        int obsRow;
        int obsCol;

        int obsColor;
        int red;
        int green;

        // Cell size from the board width, e.g. width 1050 with a board size of 15 gives tileSize
        // 70 and halfTileSize 35; this bounds the sideways searches below, so width must already
        // be set.
        int tileSize = (int)(width / boardType.getBoardSize());
        int halfTileSize = tileSize/2;

        /*
         * Find the first white column on the middle row, then move up until the white ends.
         */
        obsRow = bm.getHeight() / 2;
        obsCol = 0;

        // Step right from column 0 until red and green are both at least 250; blue is not checked.
        // A row with no such pixel sends the scan past the bitmap edge.
        obsColor = bm.getPixel(obsCol, obsRow);
        red = Color.red(obsColor);
        green = Color.green(obsColor);

        while (red < 250 || green < 250)
        {
            obsCol += 1;
            obsColor = bm.getPixel(obsCol, obsRow);
            red = Color.red(obsColor);
            green = Color.green(obsColor);
        }

        // Climb the white column. Going on needs both channels above 250; any other pixel shifts
        // the probe two columns right on the same row, and the loop continues only if that pixel
        // is still white, so the climb can follow an edge that moves right. whiteTop is the first
        // row where this fails.
        while ((red >= 250) && (green >= 250))
        {
            obsRow--;

            obsColor = bm.getPixel(obsCol, obsRow);
            red = Color.red(obsColor);
            green = Color.green(obsColor);

            if  ((red > 250) && (green > 250))
            {
                continue;
            }

            obsCol += 2;
            obsColor = bm.getPixel(obsCol, obsRow);
            red = Color.red(obsColor);
            green = Color.green(obsColor);
        }

        int whiteTop = obsRow;
        // The rest of the search works down the board's centre column, left + width / 2.
        int centerCol = left + width / 2;

        /*
         * Move down the middle column past the light grey area.
         */
        obsRow = whiteTop + 2;
        obsCol = centerCol;

        ColorRange lightGrey = ColorRange.lightGreyTone();

        // If the start pixel is not light grey the loop below does not run, and lastGreyRow
        // becomes whiteTop + 1.
        obsColor = bm.getPixel(obsCol, obsRow);

        while (lightGrey.matchesPixel(obsColor))
        {
            obsRow++;
            obsColor = bm.getPixel(obsCol, obsRow);
        }

        int lastGreyRow = obsRow - 1;

        /*
         * Look up to half a tile to the left on the row below.
         */
        int scanRow = obsRow + 1;
        obsColor = bm.getPixel(obsCol, scanRow);
        int leftLimit = centerCol - halfTileSize;

        // Search leftwards on the row two below lastGreyRow; stopping at leftLimit counts as no
        // grey found, even when the pixel there is grey.
        while((!lightGrey.matchesPixel((obsColor))) && (obsCol > leftLimit))
        {
            obsCol--;
            obsColor = bm.getPixel(obsCol, scanRow);
        }

        // No grey within half a tile on that row: lastGreyRow is accepted as the edge.
        if (obsCol == leftLimit)
        {
            bottomOffset = lastGreyRow - whiteTop;

            return (lastGreyRow);
        }

        /*
         * Check one tile to the left.
         */
        obsCol = centerCol - tileSize;
        // Otherwise probe one full tile left of centre on the first non-grey row; grey there also
        // accepts lastGreyRow.
        obsColor = bm.getPixel(obsCol, obsRow);

        if (lightGrey.matchesPixel(obsColor))
        {
            bottomOffset = lastGreyRow - whiteTop;

            return (lastGreyRow);
        }

        // Back to the row just above lastGreyRow. Grey here places the edge one row higher,
        // hence the extra minus one.
        obsRow-=2;
        obsColor = bm.getPixel(obsCol, obsRow);

        if (lightGrey.matchesPixel(obsColor))
        {
            bottomOffset = lastGreyRow - whiteTop - 1;

            return (obsRow);
        }

        /*
         * Scan up to find the grey.
         */
        obsColor = bm.getPixel(obsCol, lastGreyRow);

        // Neither check held: the result is the first grey row at or above lastGreyRow in the
        // column one tile left of centre, and bottomOffset is taken from it; nothing bounds this
        // climb.
        while ((!lightGrey.matchesPixel(obsColor)))
        {
            lastGreyRow--;
            obsColor = bm.getPixel(obsCol, lastGreyRow);
        }

        bottomOffset = lastGreyRow - whiteTop;

        return (lastGreyRow);
    }

    /**
     * Find BonusType directly, avoiding the need to create Bitmap.
     */
    private BonusType bonusAt(BoardType boardType, int col, int row)
    {
        // The grids are indexed [row][col] although the arguments come col first. SUPER_SCORE
        // takes the quad grid, and unlisted types fall back to the classic grid.
        switch (boardType)
        {
            case FAST_PLAY:
                return QuadBonusScoring.secondaryBonusGrid[row][col];

            case SUPER_SCORE:
                return QuadBonusScoring.quadBonusGrid[row][col];

            case CLASSIC:
            default:
                return QuadBonusScoring.bonusGrid[row][col];
        }
    }

    /**
     *  Measure tile height.
     */
    protected int measureRowHeight(Bitmap bm, int col, int top)
    {
        int obsRow;
        int obsCol;

        int obsY;

        ColorRange ivoryTone;

        // Start half the board width below the top.
        int tileSize = width / 2;

        // Uses the same light grey range that findBoardBottom follows.
        ivoryTone = ColorRange.lightGreyTone();

        obsCol = col;
        obsRow = top + tileSize;

        int obsColor = bm.getPixel(obsCol, obsRow);

        boolean hasToneIvory = ivoryTone.matchesPixel(obsColor);

        // hasToneIvory records whether grey has been seen. The walk left first crosses any
        // non-grey pixels, then the grey run, and stops on the first non-grey column beyond it;
        // obsCol++ then steps back onto the run's leftmost grey column.
        while (ivoryTone.matchesPixel(obsColor) || !hasToneIvory)
        {
            obsCol--;
            obsColor = bm.getPixel(obsCol, obsRow);

            if (ivoryTone.matchesPixel(obsColor))
            {
                hasToneIvory = true;
            }
        }

        obsCol++;
        obsColor = bm.getPixel(obsCol, obsRow);

        // Walk down that column while grey; a non-grey pixel moves the probe two columns right on
        // the same row and the walk goes on if that pixel is grey. obsY is the first row where
        // both fail.
        while (ivoryTone.matchesPixel(obsColor))
        {
            obsRow += 1;
            obsColor = bm.getPixel(obsCol, obsRow);

            if (!ivoryTone.matchesPixel(obsColor))
            {
                obsCol += 2;
                obsColor = bm.getPixel(obsCol, obsRow);
            }
        }

        obsY = obsRow;

        obsRow += 3;
        obsColor = bm.getPixel(obsCol, obsRow);

        // Dark red three rows under the run makes the height equal to the board width, giving
        // square cells.
        if (ColorRange.darkRedTone().matchesPixel(obsColor))
        {
            return (width);
        }

        // Otherwise the height is the run's end measured from top, less bottomOffset; e.g. obsY
        // 1500, top 400 and bottomOffset 30 give 1070.
        return (obsY - top - bottomOffset);
    }

    /**
     * Create a 2-D array of boolean indicating the presence or absence of a tile at the given grid location.
     *
     * @param bm Board bitmap.
     * @param top Y-position of top row.
     * @return boolean array indicating presence of a tile at given location.
     */
    public boolean[][] detectTiles(Bitmap bm, int top)
    {
        boolean[][] hasTile = new boolean[gridSize][gridSize];

        /*
         * By default there are no tiles.
         */
        for (int row=0; row < gridSize; row++)
        {
            hasTile[row] = new boolean[gridSize];

            for (int col=0; col < gridSize; col++)
            {
                hasTile[row][col] = false;
            }
        }

        // Cells come from the board fields, so left, width and height must be set by the geometry
        // chain; only top is passed in. Positions are truncated per cell, e.g. width 1050 over 15
        // cells gives 70.0, so column 2 starts at left + 140.
        float tileWidth = (float) width / (float) gridSize;
        float tileHeight = (float) height / (float) gridSize;

        /*
         * The last row is skipped when dark red is found at the left edge near its bottom.
         */
        ColorRange darkRedTone = ColorRange.darkRedTone();

        int obsX = 0;
        // The probe is at column 0, not at left, 80% of the way down the last row; the result is
        // kept in the skipLastRow field.
        int obsY = (int) (((gridSize - 1) * tileHeight + top + tileHeight * .80));
        skipLastRow =  darkRedTone.matchesPixel(bm.getPixel(obsX, obsY));

        for (int row=0; row < gridSize; row++)
        {
            for (int col=0; col < gridSize; col++)
            {
                int roughColumn = (int) (col * tileWidth + left);
                int roughRow = (int) (row * tileHeight + top);

                // Last-row cells are tested only when skipLastRow is false.
                if ((row != gridSize - 1) || (!skipLastRow))
                {
                    /*
                     * A blank region holds no tile.
                     */
                    if (!isBlankRegion(bm, roughColumn, roughRow, (int) tileWidth, (int) tileHeight))
                    {
                        // The flag is the negation of isTileAt, so a non-blank NO_BONUS cell, for
                        // which isTileAt returns false, is always marked.
                        hasTile[row][col] = !isTileAt(bm, roughColumn, roughRow, (int) tileWidth, (int) tileHeight);
                    }
                }
            }
        }

        return (hasTile);
    }

    /**
     * Returns the board's pixel width, not a single tile's. Not narrow: the right bound (the
     * smaller of the bitmap width and layout.getRightInset()) minus left on both sides, e.g. 1080
     * - 2 * 15 = 1050. Narrow landscape: the same minus scale * 350, e.g. min(2400, 2200) - 200 -
     * 700 = 1300 at scale 2. Narrow portrait: findBoardRight minus left, which needs leftOffset
     * from findBoardLeft.
     */
    protected int computeTileWidth(Bitmap bm, ScreenInsets layout, int left)
    {
        int result = 0;

        if (isNarrow)
        {
            if (BitmapUtils.isLandscape(bm))
            {
                float rightSlack = scale * 350;
                result = (int) (Math.min(bm.getWidth(), layout.getRightInset()) - (2 * left) - rightSlack);
            }
            else
            {
                result = findBoardRight(bm) - left;
            }
        }
        else
        {
            result = Math.min(bm.getWidth(), layout.getRightInset()) - (2 * left);
        }

        return (result);
    }

    /**
     * Determine the left edge of the board relative to the screen shot image, and record its
     * offset from the first white column on the middle row.
     */
    protected int findBoardLeft(Bitmap bm, ScreenInsets layout)
    {
        int obsColor;

        int obsRow;
        int obsCol;
        int whiteCol;

        int b0x;
        int b0y, b1y;

        int red;

        int offset;
        int dist_b0 = 0;
        int result;

        int obsColor_b0;
        int obsColor_b1;

        ColorRange whiteTone = ColorRange.whiteTone();

        // Origin for finding left edge of board.
        obsRow = bm.getHeight() / 2;
        whiteCol = 0;

        red = Color.red(bm.getPixel(whiteCol, obsRow));

        // Step right on the middle row until red reaches 250; only red is tested here. whiteCol is
        // the base that leftOffset is measured from.
        while (red < 250)
        {
            whiteCol += 1;
            red = Color.red(bm.getPixel(whiteCol, obsRow));
        }

        obsCol = whiteCol + 2;
        bm.getPixel(obsCol, obsRow);

        // Probe rows above and below the origin.
        offset = (int) (bm.getHeight() * .00625);
        b0y = obsRow - offset;
        b1y = obsRow + offset;

        obsColor_b0 = bm.getPixel(obsCol, b0y);
        obsColor_b1 = bm.getPixel(obsCol, b1y);

        // Move right while both probe rows are white; obsCol stops on the first column where at
        // least one is not, and b0x is the column after it.
        while ((whiteTone.matchesPixel(obsColor_b0)) && // test Upper origin.
                (whiteTone.matchesPixel(obsColor_b1)))   // to test lower origin.
        {
            obsCol++;

            obsColor_b0 = bm.getPixel(obsCol, b0y);
            obsColor_b1 = bm.getPixel(obsCol, b1y);
        }

        b0x = obsCol + 1;

        // Both probes non-white: look for white in column b0x, going from b0y down to b1y.
        if (!(whiteTone.matchesPixel(obsColor_b0)) && !(whiteTone.matchesPixel(obsColor_b1)))
        {
            // Look for white in the next column between the two probe rows.
            int scanY = b0y;
            obsColor = bm.getPixel(b0x, scanY);

            while ((!(whiteTone.matchesPixel(obsColor))) && (scanY < b1y))
            {
                scanY++;
                obsColor = bm.getPixel(b0x, scanY);
            }

            // White strictly between the probes (a hit exactly at b1y counts as none) returns
            // obsCol minus the margin: (int)(scale * 2) when isNarrow, e.g. 5 at scale 2.75,
            // otherwise 3.
            if (scanY != b1y)
            {
                result = obsCol - (int) (isNarrow ? scale * 2 : 3);
                leftOffset = result - whiteCol;

                return (result);
            }

            // Spread the probes apart until one of them reaches white.
            obsColor_b0 = bm.getPixel(b0x, b0y);
            obsColor_b1 = bm.getPixel(b0x, b1y);

            // Move both probes outward one row per step, up to offset rows; the upper probe is
            // checked first, so white on both sides in the same step takes the upper branch.
            while ((!(whiteTone.matchesPixel(obsColor_b0))) &&
                    (!(whiteTone.matchesPixel(obsColor_b1))) && (dist_b0 < offset))
            {
                dist_b0++;
                obsColor_b0 = bm.getPixel(b0x, b0y - dist_b0);
                obsColor_b1 = bm.getPixel(b0x, b1y + dist_b0);
            }

            // Neither probe reached white within offset rows: obsCol is returned with no margin.
            if (dist_b0 >= offset)
            {
                leftOffset = obsCol - whiteCol;

                return (obsCol);
            }

            if (whiteTone.matchesPixel(obsColor_b0))
            {
                // White above: measure how far it extends upward.
                dist_b0++;
                scanY = b0y - dist_b0;
                obsColor = bm.getPixel(b0x, scanY);
                int upperLimit = scanY - offset * 3;

                // Follow the white upward for up to three offsets; a run that long returns obsCol
                // unchanged, a shorter one returns obsCol minus the margin. The lower branch below
                // mirrors this downward.
                while ((whiteTone.matchesPixel(obsColor)) && (scanY > upperLimit))
                {
                    scanY--;
                    obsColor = bm.getPixel(b0x, scanY);
                }

                if (scanY <= upperLimit)
                {
                    leftOffset = obsCol - whiteCol;

                    return (obsCol);
                }

                result = obsCol - (int) (isNarrow ? scale * 2 : 3);
                leftOffset = result - whiteCol;

                return (result);
            }

            // White below: measure how far it extends downward.
            dist_b0++;
            scanY = b1y + dist_b0;
            obsColor = bm.getPixel(b0x, scanY);
            int lowerLimit = offset * 3 + scanY;

            while ((whiteTone.matchesPixel(obsColor)) && (scanY < lowerLimit))
            {
                scanY++;
                obsColor = bm.getPixel(b0x, scanY);
            }

            if (scanY >= lowerLimit)
            {
                leftOffset = obsCol - whiteCol;

                return (obsCol);
            }

            result = obsCol - (int) (isNarrow ? scale * 2 : 3);
            leftOffset = result - whiteCol;

            return (result);
        }
        else if (whiteTone.matchesPixel(obsColor_b0))
        {
            obsColor_b0 = bm.getPixel(b0x, b0y);
            int upperLimit = b0y - offset * 3;

            while ((whiteTone.matchesPixel(obsColor_b0)) && (b0y > upperLimit))
            {
                b0y--;
                obsColor_b0 = bm.getPixel(b0x, b0y);
            } // while border is white

            if (b0y <= upperLimit)
            {
                leftOffset = obsCol - whiteCol;

                return (obsCol);
            }

            result = obsCol - (int) (isNarrow ? scale * 2 : 3);
            leftOffset = result - whiteCol;

            return (result);
        }

        // Only the lower probe was white: the same rule downward from b1y, except that a short run
        // always subtracts 3, whatever isNarrow is.
        obsColor_b1 = bm.getPixel(b0x, b1y);
        int lowerLimit = offset * 3 + b1y;

        while ((whiteTone.matchesPixel(obsColor_b1)) && (b1y < lowerLimit))
        {
            b1y++;
            obsColor_b1 = bm.getPixel(b0x, b1y);
        } // while border is white

        if (b1y >= lowerLimit)
        {
            leftOffset = obsCol - whiteCol;

            return (obsCol);
        }

        obsCol = obsCol - 3;
        leftOffset = obsCol - whiteCol;

        return (obsCol);
    }

    /**
     * Determine the right edge of the board.
     */
    protected int findBoardRight(Bitmap bm)
    {
        int obsColor;

        int offsetX;
        int offsetY;

        int obsX;
        int obsY;

        int red;

        // Walk left from the last column on the middle row and on a row 6.5% of the bitmap width
        // above it (e.g. 70 rows up for width 1080), stopping when either pixel has red of at
        // least 250.
        obsX = bm.getWidth() - 1;
        obsY = bm.getHeight() / 2;

        /*
         * Second probe row above the middle row.
         */
        offsetX = 0;
        offsetY = -(int) (bm.getWidth() * 0.065);

        obsColor = bm.getPixel(obsX, obsY);
        red = Color.red(obsColor);

        int obsColor0;
        int red0;

        obsColor0 = bm.getPixel(obsX + offsetX, obsY + offsetY);
        red0 = Color.red(obsColor0);

        while ((red < 250) && (red0 < 250))
        {
            obsX--;

            obsColor = bm.getPixel(obsX, obsY);
            red = Color.red(obsColor);

            obsColor0 = bm.getPixel(obsX + offsetX, obsY + offsetY);
            red0 = Color.red(obsColor0);
        }

        // The found column less leftOffset, so findBoardLeft must have run; computeTileWidth then
        // subtracts left as well.
        return (obsX - leftOffset);
    }

    /**
     * Game type analyzer.
     */
    public BoardType detectGameMode(Bitmap bm)
    {
        int obsColor;
        int red;
        int green;
        int blue;
        int x;
        int y;

        /*
         * Scan state: ivory2 is set on white, ivory on grey after white; k counts grey pixels.
         */
        boolean ivory = false;
        boolean ivory2 = false;

        int k = 0;

        /*
         * Board top left tile boundary.
         */

        x = left;

        // Cell size assuming an 11-column board; y is placed in the middle of that grid's first
        // row.
        float tileWidth = width / 11.0F;
        float tileHeight = height / 11.0F;

        /*
         * Scans are in middle of the first row.
         */
        y = top + (int) (tileHeight * 0.5);

        // Clamped after y is set so that stepping down a row moves y by at least one pixel; the
        // column range below uses width, not tileWidth.
        if (tileHeight < 1.0F)
        {
            tileHeight = 1.0F;
        }

        obsColor = bm.getPixel(x, y);

        red = Color.red(obsColor);
        green = Color.green(obsColor);
        blue = Color.blue(obsColor);

        // Scanning continues until the pixel is outside the grey band and a white pixel was
        // followed by at least two grey ones. Blue passes this test from 226 but is counted only
        // from 231, so pixels with blue 226 to 230 extend the run without raising k.
        while (((red > 230) && (red < 245) &&
                (green > 230) && (green < 240) &&
                (blue > 225) && (blue < 240)) ||
                (ivory == false) ||
                (ivory2 == false) ||
                (k < 2))
        {
            // A pixel above 250 on all channels arms the count and restarts k at zero, so k ends
            // as the grey pixels counted since the last white one.
            if ((red > 250) &&
                (green > 250) &&
                (blue > 250))
            {
                ivory2 = true;
                k = 0;
            }

            if ((red > 230) && (red < 245) &&
                (green > 230) && (green < 240) &&
                (blue > 230) && (blue < 240) && (ivory2 == true))
            {
                k++;
                ivory = true;
            }

            // Past the board's right edge: move down one cell height and clear both flags; k is
            // kept, so a count from the previous row carries over.
            if (x > width + left) // Scan next row down.
            {
                y = (int) (y + tileHeight);
                x = left;

                ivory = false;
                ivory2 = false;

                continue;
            }

            x++;

            obsColor = bm.getPixel(x, y);
            red = Color.red(obsColor);
            blue = Color.blue(obsColor);
            green = Color.green(obsColor);
        } // lt grey

        // The run length is scaled by 1.1 and truncated, e.g. k = 64 gives 70.4, stored as 70.0.
        float measured = (int) (k * 1.1);

        /*
         * Compare the measured size against the square size of each board.
         */
        float aa = Math.abs(tileWidth - measured); // 11 columns.
        float bb = Math.abs(width / 15.0F - measured); // 15 columns.
        float cc = Math.abs((float) width / BoardType.SUPER_SCORE.getBoardSize() - measured);

        // A size wins only when strictly closest; with width 1050 the candidates are about 95.5,
        // 70 and width over the SUPER_SCORE size, so 70 selects CLASSIC. Ties go to SUPER_SCORE.
        if ((bb < aa) && (bb < cc))
        {
            return (BoardType.CLASSIC);
        }
        else if ((aa < bb) && (aa < cc))
        {
            return (BoardType.FAST_PLAY);
        }
        else
        {
            return (BoardType.SUPER_SCORE);
        }
    }

    /**
     * Analyze the board to determine geometry.
     */
    public BoardType analyzeBoard(Bitmap bm, ScreenInsets layout, float scale, boolean useAndroid)
    {
        // isNarrow and scale are set first because findBoardLeft and computeTileWidth read them.
        isNarrow = BoardImageAnalyzer.isBlankBoard(bm, layout, useAndroid);
        this.scale = scale;

        left = findBoardLeft(bm, layout);

        width = computeTileWidth(bm, layout, left);

        // The type is not known yet, so the bottom search uses the CLASSIC size for its tile
        // offsets. The row it returns becomes top for every later step.
        top = findBoardBottom(bm, left, BoardType.CLASSIC);

        height = measureRowHeight(bm, left, top);

        /*
         * Detect game mode.
         */
        return (detectGameMode(bm));
    }

    /**
     * Returns the field itself, so the caller holds the list that the next readBoard clears and
     * refills.
     */
    public ArrayList getUnknownTiles()
    {
        return (unknownTiles);
    }

    /**
     * Judges one cell from colour regions; left, top, width and height here are the cell's,
     * shadowing the board fields. A power-up picks its own tone and also rejects light grey on the
     * scan row; otherwise the bonus type picks the tone, NO_BONUS returns false and START_NO_BONUS
     * defers to matchesCellColors with grey.
     */
    public boolean isTileAt(Bitmap bm, int left, int top, int width, int height)
    {
        PowerUpDetector.PowerUp powerUp = PowerUpDetector.detectPowerUp(bm, left, top, width, height);

        ColorRange checkTone;
        int xBase;

        if (powerUp != PowerUpDetector.PowerUp.NO_POWER_UP)
        {
            switch(powerUp)
            {
                case WORD_CLUE:
                    checkTone = ColorRange.blueTone();
                    break;

                case WORD_RADAR:
                    checkTone = ColorRange.greenTone();
                    break;

                case WORD_RADAR_SUPERCHARGED:
                    checkTone = ColorRange.deepGreenTone();
                    break;

                default:
                    checkTone = ColorRange.deepBlueTone();
                    break;
            }

            xBase = 1;
        }
        else
        {
            BonusType bonusType = BoardImageAnalyzer.detectBonusType(bm, left, top, left + width, top + height);

            switch (bonusType)
            {
                case NO_BONUS:
                    return (false);

                case START_NO_BONUS:
                    return (BoardImageAnalyzer.matchesCellColors(bm, left, top, width, height, ColorRange.greyTone()));

                case DL_BONUS:
                    checkTone = ColorRange.paleTone();
                    break;

                case TL_BONUS:
                    checkTone = ColorRange.beigeTone();
                    break;

                case QL_BONUS:
                    checkTone = ColorRange.creamTone();
                    break;

                case DW_BONUS:
                    checkTone = ColorRange.yellowTone();
                    break;

                case TW_BONUS:
                    checkTone = ColorRange.ivoryTone();
                    break;

                case QW_BONUS:
                    checkTone = ColorRange.paleYellowTone();
                    break;

                default:
                    checkTone = ColorRange.ivoryTone();
                    break;
            }

            xBase = 0;
        }

        // Y position of the scanned row.
        int obsY = height / 2;

        // Coordinates are cell-relative and visited is indexed [y][x]; each pixel is marked before
        // it is pushed, so it enters the stack at most once.
        boolean[][] visited = new boolean[height][];

        for (int row = 0; row < height; row++)
        {
            boolean[] visitedRow = new boolean[width];

            for (int col = 0; col < width; col++)
            {
                visitedRow[col] = false;
            }

            visited[row] = visitedRow;
        }

        double area_max = width * height;

        ColorRange letterInk = new ColorRange(0, 100, 0, 100, 0, 100);
        ColorRange shadowTone = ColorRange.lightGreyTone();

        // Number of flood-filled regions of the expected size and height.
        int clueCount = 0;

        // Seeds come only from the cell's middle row, 15% to 85% of its width; each fill may then
        // spread over the whole cell.
        for (int obsX = (int) (width * 0.15); obsX < (int) (width * 0.85); obsX++)
        {
            int obsColor = bm.getPixel(obsX + left, obsY + top);

            // A letterInk pixel, or with a power-up any light grey pixel, returns false at once,
            // before later pixels or regions are looked at.
            if ((letterInk.matchesPixel(obsColor)) ||
                ((xBase != 0) && (shadowTone.matchesPixel(obsColor))))
            {
                return (false);
            }

            if (checkTone.matchesPixel(obsColor) && (visited[obsY][obsX] == false))
            {
                visited[obsY][obsX] = true;

                Stack<Integer> stack = new Stack<Integer>();
                // An explicit stack replaces recursion; each entry packs a pixel as y * width + x,
                // unpacked with % and /.
                stack.push(obsY * width + obsX);

                int minY = obsY;
                int cellCount = 0;
                int maxY = minY;

                while (stack.size() > 0)
                {
                    int index = stack.pop();

                    int fillX = index % width;
                    int fillY = index / width;

                    /*
                     * Visit the 4-connected neighbours.
                     */
                    cellCount++;

                    if (fillY < minY)
                        minY = fillY;
                    if (fillY > maxY)
                        maxY = fillY;

                    // Left.
                    if (fillX > 0 && checkTone.matchesPixel(bm.getPixel(left + fillX - 1, top + fillY)))
                    {
                        if (!visited[fillY][fillX - 1])
                        {
                            visited[fillY][fillX - 1] = true;
                            stack.push((fillX - 1) + fillY * width);
                        }
                    }

                    // Up.
                    if (fillY > 0 && checkTone.matchesPixel(bm.getPixel(left + fillX, top + fillY - 1)))
                    {
                        if (!visited[fillY - 1][fillX])
                        {
                            visited[fillY - 1][fillX] = true;
                            stack.push((fillY - 1) * width + fillX);
                        }
                    }

                    // Right.
                    if (fillX < width - 1 && checkTone.matchesPixel(bm.getPixel(left + fillX + 1, top + fillY)))
                    {
                        if (!visited[fillY][fillX + 1])
                        {
                            visited[fillY][fillX + 1] = true;
                            stack.push((fillX + 1) + fillY * width);
                        }
                    }

                    // Down.
                    if (fillY < height - 1 && checkTone.matchesPixel(bm.getPixel(left + fillX, top + fillY + 1)))
                    {
                        if (!visited[fillY + 1][fillX])
                        {
                            visited[fillY + 1][fillX] = true;
                            stack.push(fillX + (fillY + 1) * width);
                        }
                    }
                } // Flood fill iterator.

                double cmin = 0.009; // Lowest fraction of the cell area.
                double cmax = 0.300; // Highest fraction of the cell area.

                // A region counts when its size is between 0.9% and 30% of the cell area and its
                // vertical span exceeds 22.5% of the cell height; for a 70 x 70 cell that is 45 to
                // 1469 pixels and maxY - minY of at least 16.
                if (cellCount > cmin*area_max && cellCount < cmax*area_max && maxY - minY > height * 0.225)
                {
                    clueCount++;
                }
            }
        }

        // With a power-up, a matchesCellColors hit on the power-up tone returns true whatever the
        // count; otherwise at least two counted regions are needed.
        if ((powerUp != PowerUpDetector.PowerUp.NO_POWER_UP) &&
            BoardImageAnalyzer.matchesCellColors(bm, left, top, width, height, checkTone))
        {
            return (true);
        }

        return (clueCount > 1);
    }

    /**
     * Test whether the middle row of the region, from 20% to 80% of its width, has a uniform color.
     */
    public boolean isBlankRegion(Bitmap bm, int left, int top, int width, int height)
    {
        // The pixel at 20% of the width is the reference; each pixel up to 80% must stay within 9
        // of it on every channel, e.g. for width 70 the columns left + 14 to left + 55. With zero
        // width nothing is checked and the region counts as blank.
        int obsX = (int) (width * 0.20) + left;
        int obsY = top + height / 2;

        int obsColor = bm.getPixel(obsX, obsY);

        int red = Color.red(obsColor);
        int green = Color.green(obsColor);
        int blue = Color.blue(obsColor);

        double endX = left + width * 0.8;

        while (obsX < endX)
        {
            obsColor = bm.getPixel(obsX, obsY);

            int red1 = Color.red(obsColor);
            int green1 = Color.green(obsColor);
            int blue1 = Color.blue(obsColor);

            if ((Math.abs(red - red1) < 10) && (Math.abs(green - green1) < 10) && (Math.abs(blue - blue1) < 10))
            {
                ;
            }
            else
            {
                return (false);
            }

            obsX++;
        }

        return (true);
    }

    /**
     * Read the board by iterating over the grid, testing for the presence of a tile.
     */
    public Tile[][] readBoard(Bitmap bm, ScreenInsets layout, List wordList, BoardType boardType, float scale, boolean useAndroid)
    {
        Bitmap tileBm;
        Tile[][] tiles;

        // Same geometry chain as analyzeBoard, but findBoardBottom receives the caller's boardType
        // for its tile offsets.
        isNarrow = BoardImageAnalyzer.isBlankBoard(bm, layout, useAndroid);
        this.scale = scale;

        ArrayList possibleLetters = new ArrayList();

        skipLastRow = false;

        gridSize = 15;

        left = findBoardLeft(bm, layout);
        width = computeTileWidth(bm, layout, left);

        top = findBoardBottom(bm, left, boardType);

        height = measureRowHeight(bm, left, top);

        // Cell sizes, detectTiles and bonusAt all use the caller's boardType, not a detected one.
        gridSize = boardType.getBoardSize();

        float tileWidth = ((float) width) / ((float) gridSize);
        float tileHeight = ((float) height) / ((float) gridSize);

        tiles = new Tile[gridSize][gridSize];

        /*
         * Reset unknown cells.
         */
        unknownTiles.clear();

        /*
         * Find which cells contain tiles.
         */
        boolean[][] hasTile = detectTiles(bm, top);

        /*
         * Read the tiles.
         */
        for (int j = 0; j < gridSize; ++j)
        {
            for (int i = 0; i < gridSize; ++i)
            {
                /*
                 * Extract the square.
                 */
                tileBm = Bitmap.createBitmap(bm, (int) (i * tileWidth + left), (int) (j * tileHeight + top), (int) (tileWidth), (int) (tileHeight));

                if (hasTile[j][i])
                {
                    // The bonus comes from the fixed grid for boardType, looked up by column i and
                    // row j.
                    BonusType bonus = bonusAt(boardType, i, j);

                    // Any exception from readTile or from using its result, such as a null Tile,
                    // leaves a fresh Tile marked '?'.
                    try
                    {
                        tiles[j][i] = tileRecognizer.readTile(tileBm, wordList, false, true, bonus);

                        // Collects each distinct col value the recognizer reports; the retry pass
                        // casts these back to Integer.
                        if (!possibleLetters.contains(tiles[j][i].col))
                        {
                            possibleLetters.add(tiles[j][i].col);
                        }

                        // '.' and '^' both become '?', which the retry pass picks up, except that
                        // '^' on a MYSTERY_BONUS cell becomes a blank.
                        if (tiles[j][i].letter == '.')
                        {
                            tiles[j][i].letter = '?';
                        }

                        if (tiles[j][i].letter == '^')
                        {
                            if (bonus == BonusType.MYSTERY_BONUS)
                            {
                                tiles[j][i].letter = ' ';
                            }
                            else
                            {
                                tiles[j][i].letter = '?';
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        /*
                         * Mark tile as unknown.
                         */
                        tiles[j][i] = new Tile();

                        tiles[j][i].letter = '?';
                    }

                    tileBm.recycle();
                }
                else
                {
                    // Empty cells get a default Tile, which the retry pass skips unless its letter
                    // is '?'.
                    tiles[j][i] = new Tile();
                    tileBm.recycle();
                }
            }
        }

        /*
         * Retry unknown tiles; those still unknown are saved and reported.
         */

        int unknownTile = 0;

        // unknownTile numbers the saved images from 0 in each call: 0UBoardTile.png,
        // 1UBoardTile.png and so on.
        for (int j = 0; j < gridSize; ++j)
        {
            for (int i = 0; i < gridSize; ++i)
            {
                if (tiles[j][i].letter == '?')
                {
                    /*
                     * Extract the square.
                     */
                    tileBm = Bitmap.createBitmap(bm, (int) (i * tileWidth + left), (int) (j * tileHeight + top), (int) (tileWidth), (int) (tileHeight));

                    Tile tile = new Tile();
                    tile.letter = '?';

                    // Retry with readTileSimple for each collected col value in first-seen order,
                    // stopping at the first letter other than '?'; with none collected the tile
                    // stays '?'.
                    for (Object obj : possibleLetters)
                    {
                        tile = tileRecognizer.readTileSimple(tileBm, wordList, ((Integer) obj).intValue());

                        if (tile.letter != '?')
                        {
                            break;
                        }
                    }

                    // Still unknown: the crop is saved as a PNG, and a 32 x 32 copy is tested for
                    // top-edge contrast (absent sets wasSwiped) and for red at the bottom before
                    // an UnknownTile is recorded with column i, row j and the recognizer's
                    // signature. The grid keeps its '?' tile.
                    if (tile.letter == '?')
                    {
                        String fileName = Integer.toString(unknownTile) + "UBoardTile.png";

                        BitmapUtils.savePng(context, fileName, tileBm);

                        unknownTile++;

                        Bitmap tileScaled = BitmapUtils.scaleBitmap(tileBm, 32, 32);

                        boolean wasSwiped = !BoardImageAnalyzer.hasTopEdgeContrast(tileScaled);

                        boolean powerUpPresent = BoardImageAnalyzer.hasRedAtBottom(tileScaled);

                        int[] sig = tileRecognizer.getSignature();

                        UnknownTile cell = new UnknownTile(fileName, i, j, true, wasSwiped, powerUpPresent, sig);

                        unknownTiles.add(cell);

                        tileScaled.recycle();
                    }
                    else
                    {
                        // A successful retry replaces the '?' tile in the grid.
                        tiles[j][i] = tile;
                    }

                    tileBm.recycle();
                }
            }
        }

        return (tiles);
    }

}
