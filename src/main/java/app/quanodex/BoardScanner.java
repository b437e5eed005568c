/*
 * Finds the game board in a screenshot by walking pixel runs from the middle of the image toward
 * the board's edges, then cuts the board into a square grid of crops and asks a TileRecognizer to
 * name each one. scanBoard is the entry point and needs its steps in order: store the crawl step,
 * find the left edge, find the top edge from that left value, take the width minus two left
 * margins as the board size, and only then count grid lines to choose an 11 or 15 cell grid. The
 * fields left, top, boardSize and gridSize keep the results of the last scan for isFastPlay and
 * for callers. Unreadable cells are saved as PNG files and collected in unknownTiles, which each
 * scan clears.
 */
package app.quanodex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.board2.Tile;
import app.log.BitmapUtils;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class BoardScanner {


    /**
     * Side length in pixels of the square board, set by scanBoard to the image width minus twice
     * the left edge.
     */
    protected int boardSize;

    protected int hitCount = 0;
    protected int missCount = 0;
    protected int scanCount = 0;
    /**
     * Pixel step for the edge searches, copied in by scanBoard; findBoardLeft reads it to step
     * past the edge it finds.
     */
    private float crawlStep;

    /**
     * Cells per board side: 15 until scanBoard picks 11 or 15, and isFastPlay tests it against 11.
     */
    protected int gridSize = 15;


    /**
     * UnknownTile entries for the cells read as '?' in the last scan, in row-major order.
     */
    protected ArrayList unknownTiles = new ArrayList();


    protected Context context;

    protected boolean scanDone = false;

    protected TileRecognizer tileRecognizer;

    private int stuckAtLevel = 0;

    /**
     * Board edges from the last scanBoard call; callers read top together with boardSize to place
     * the rack below the board.
     */
    protected int top;
    protected int left;

    public BoardScanner(Context context, TileRecognizer tileRecognizer) {
        this.context= context;
        this.tileRecognizer = tileRecognizer;
    }

    /**
     * Walks rows boardSize/11 apart, starting half a step below top and moving one pixel at a time
     * from left. A near-white pixel (every channel above 250) sets stopped, and each pale
     * line-coloured pixel after it on the same row is counted. The loop ends at the first non-line
     * pixel after a count, so lineCount is the pixel length of the first line run found, not a
     * number of lines.
     */
    private boolean detectFastGrid(Bitmap image) {
        /*
        Scanning across rows of the board, count the grid lines crossed.  Then decide if the
        board is a classic 15-15 or fastplay 11-11 board by choosing which is closest.
         */

        int x = left;
        float crawlStep = boardSize / 11.0f;
        int y = top + (int) (crawlStep * 0.5);
        boolean stopped = false;
        boolean prevstopped = stopped;


        // With a step below 1, the truncating y update further down would leave y on the same row
        // forever.
        if(crawlStep < 1)
            crawlStep = 1;

        int rgb = image.getPixel(x, y);
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        int lineCount = 0;

        while (((r > 225 && r < 235) && (g > 230 && g < 240) && (b > 235 && b < 245)) || !prevstopped || !stopped) {
            if (r > 250 && g > 250 && b > 250)
                stopped = true;

            if (((r > 225 && r < 235) && (g > 230 && g < 240) && (b > 235 && b < 245)) && stopped) {
                lineCount++;
                prevstopped = true;
            }
            // Past the right edge with nothing counted, so both flags are reset and the next row
            // must show white again before a line counts.
            if (x > left + boardSize) {
                // next row; the last pixel read is kept until the next step
                stopped = false;
                prevstopped = stopped;
                y = (int) (y + crawlStep);
                x = left;
                continue;
            }
            x++;

            rgb = image.getPixel(x, y);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);

        }
        // Scaled by 1.1 and truncated to a whole value, e.g. a run of 45 pixels gives 49.
        float expectedLines = (int) (lineCount * 1.1);

        // True (11 cells) when that value is nearer boardSize/11 than boardSize/15. For boardSize
        // 1100 and a value of 88 the differences are 12 and about 14.7, so the fast grid wins.
        return Math.abs(crawlStep - expectedLines) < Math.abs(boardSize / 15.0f - expectedLines);
    }

    /**
     * Width left when the same margin is cut from both sides, e.g. 1080 wide with a margin of 40
     * gives 1000. It is negative when the margin is more than half the width.
     */
    protected int widthWithMargin(Bitmap bmp, int margin) {
        return bmp.getWidth() - margin * 2;
    }


    /**
     * On the middle row, steps right over dark pixels to the first pixel with a channel at 250 or
     * more, then jumps crawlStep further. While the current pixel is white it moves right one
     * column at a time, sampling that column downward in crawlStep steps over (width - 2x)/15
     * pixels, and moves y to the first non-white pixel it meets. This assumes crawlStep is at
     * least 1, since a smaller step truncates j back to the same row.
     */
    protected int findBoardLeft(Bitmap image) throws Exception {




        // Left side, scan 1/2 way on image in left to right direction, looking for the white background
        int y = image.getHeight() / 2;

        int x = 0;
        int rgb = image.getPixel(x, y);
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        while (r < 250 && g < 250 && b < 250) {
            x++;
            rgb = image.getPixel(x, y);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        }
        x = (int) (x+crawlStep);
        rgb = image.getPixel(x,y);
        r = Color.red(rgb);
        g = Color.green(rgb);
        b = Color.blue(rgb);
        // The span between x and its mirror on the right, divided by 15; e.g. width 1080 and x 40
        // give 66 rows to sample per column.
        int downwardCrawlDistance = (image.getWidth()-x*2)/15;

        if (downwardCrawlDistance < 1) {
            throw new Exception("downwardCrawlDistance is less than 1");
        }
        // move right pixel by pixel, scanning each column downward until color is seen...
        while (r >= 250 && g >= 250 && b >= 250) {
            x++;
            for (int j = y; j < y+downwardCrawlDistance; j=(int) (j+crawlStep)) {
                rgb = image.getPixel(x, j);
                r = Color.red(rgb);
                g = Color.green(rgb);
                b = Color.blue(rgb);
                if (r < 250 || g < 250 || b < 250) {
                    y = j;
                    break;
                }
            }
        }
        // A grey pixel (all channels within 15 of each other) or a strongly blue one (blue over
        // 245, red under 200) just past the edge pulls x back. It moves back two crawl steps when
        // BoardDetector.hasContentAtEdge reports content at the edge, and one step otherwise.
        rgb = image.getPixel((int) (x+crawlStep), y);
        r = Color.red(rgb);
        g = Color.green(rgb);
        b = Color.blue(rgb);
        if(Math.abs(r-g)<15 && Math.abs(r-b)<15 && Math.abs(g-b)<15 ||
                (b>245 && r<200))
        {
            // might mean we hit one of the bonus squares.  Need to move back in.
            float diffForContent = BoardDetector.hasContentAtEdge(image)?(crawlStep*2):crawlStep;

            x-= diffForContent;
        }

        return x;
    }

    /**
     * Starts one pixel left of the given left edge, or at 0, on the middle row. It uses this white
     * margin to climb to the top of the white area, then drops to the board in the middle column.
     */
    protected int findBoardTop(Bitmap image,int left) {
        // Step left while the pixels are white, then up while white,
        // then from the middle column down to the first non-white pixel.

        int x = 0;
        if(left==0)
            x=0;
        else
            x = left-1;
        int y = image.getHeight() / 2;
        int rgb = image.getPixel(x, y);
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);

        // go left until color is not whiteish
        while (r >= 250 && g >= 250 && b >= 250 && x>0) {
            x--;
            rgb = image.getPixel(x, y);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        }

        // Steps back onto the last white pixel, so the upward walk starts inside the white area.
        x++;rgb = image.getPixel((int) (x), y);
        r = Color.red(rgb);
        g = Color.green(rgb);
        b = Color.blue(rgb);

        while(r >=250 && g >= 250 && b >= 250) {
            y--;
            rgb = image.getPixel(x, y);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        }

        // Restarts one row below the last white pixel found above, in the middle column; the first
        // non-white pixel going down from there is returned as the top.
        x = image.getWidth()/2;
        y++;
        rgb = image.getPixel(x, y);
        r = Color.red(rgb);
        g = Color.green(rgb);
        b = Color.blue(rgb);

        while (r >=250 && g >= 250 && b >= 250) {
            y++;
            rgb = image.getPixel(x, y);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        }
        return y;
    }

    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }

    /**
     * Reflects only the last scanBoard call; before any scan gridSize is 15, so this is false.
     */
    public boolean isFastPlay() {
        return gridSize == 11;
    }

    @SneakyThrows
    public Tile[][] scanBoard(Bitmap image, List dictionaryList, float crawlStep) {

        // Must be stored before findBoardLeft runs, because that method reads the field rather
        // than a parameter.
        this.crawlStep = crawlStep;

        left = findBoardLeft(image);
        // The top search starts from the left edge, so left has to be found first.
        top = findBoardTop(image,left);
        boardSize = widthWithMargin(image, left);

        if (boardSize < 0) {
            throw new Exception("Board size is too small");
        }

        // Needs left, top and boardSize to be set already.
        gridSize = detectFastGrid(image) ? 11 : 15;

        float tileSize = (float) boardSize / (float) gridSize;

        Tile[][] board = new Tile[gridSize][gridSize];

        // Cleared so getUnknownTiles reports only cells from this scan.
        unknownTiles.clear();
        int unknownCount = 0;

        for (int j = 0; j < gridSize; j++) {
            for (int i = 0; i < gridSize; i++) { // i is the column
                int x = (int) (i * tileSize + left);
                int y = (int) (j * tileSize  + top);
                int w = (int) tileSize;
                int h = (int) tileSize;
                Bitmap tile = Bitmap.createBitmap(image, x, y, w, h);
                // Any recognizer exception marks the cell '?' instead of ending the scan.
                try {
                    board[j][i] = tileRecognizer.recognizeTile(tile,dictionaryList);
                } catch (Exception e) {
                    System.out.println(e.getMessage());

                    Tile unknown = new Tile();
                    unknown.letter = '?';
                    board[j][i] = unknown;
                }
                // A '.' from the recognizer is treated the same as '?'.
                if (board[j][i].letter == '.')
                    board[j][i].letter = '?';
                if (board[j][i].letter == '?') {
                    // name unknown tiles by the order they were found
                    String filename = Integer.toString(unknownCount) + "UBoardTile.png";
                    BitmapUtils.savePng(context, filename, tile);

                    Bitmap scaled = BitmapUtils.scaleBitmap(tile, 32, 32);

                    // The 32x32 copy is used only for the blank test and is recycled once the
                    // UnknownTile is built.
                    boolean hasTile = !BoardDetector.isBlankCrop(scaled);

                    // Records column i and row j, with whatever getPixels returns after this
                    // cell's recognition attempt.
                    UnknownTile unknownTile = new UnknownTile(filename, i, j, true,hasTile,false, tileRecognizer.getPixels());
                    unknownTiles.add(unknownTile);
                    scaled.recycle();
                    unknownCount++;
                }
                tile.recycle();
            }
        }

        return board;
    }


}
