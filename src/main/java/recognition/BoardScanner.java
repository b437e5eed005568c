package recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import app.board2.Tile;
import app.log.ScreenInsets;

/**
 * Finds the board grid on a screenshot by walking pixels in from the screen edges, then cuts it
 * into gridSize × gridSize cells and classifies each one. Cells left unresolved are collected in
 * unknownTiles.
 */
public class BoardScanner
{
    protected TileClassifier classifier = null;
    protected Context context = null;
    protected ArrayList unknownTiles = new ArrayList();
    private boolean landscape = false;
    private float density;

    public BoardScanner(Context context, TileClassifier tileClassifier)
    {
        this.context = context;
        this.classifier = tileClassifier;
    }

    /**
     * The board is treated as square: its top is the bottom minus the width passed in as leftEdge,
     * which recognizeBoard fills with the grid width.
     */
    private int boardTop(Bitmap screen, ScreenInsets insets, int bottom, int leftEdge, boolean candyCrush)
    {
        int	top = bottom - leftEdge;

        return(top);
    }

    private int findBoardBottom(Bitmap screen, ScreenInsets insets)
    {
        int edge1 = 0;
        int edge2 = screen.getWidth() - 1;
        // Scanning starts 30 dp above the bottom edge; density converts dp to pixels, e.g. 30 ×
        // 2.0 = 60 px.
        int y = (int) (screen.getHeight() - 1 - 30*density);
        int tileBottom1;
        int tileBottom2;

        // Skips dark margin columns (red below 35) from each side. A row that is dark all the way
        // across runs off the bitmap and throws.
        while (Color.red(screen.getPixel(edge1, y)) < 35)
            edge1++;
        while (Color.red(screen.getPixel(edge2, y)) < 35)
            edge2--;
        // Probes 4 px inside each margin. The smaller y of the two results is kept, so the bottom
        // lies inside both columns.
        tileBottom1 = findTileBottom(screen, insets, edge1 + 4);
        if (landscape) {
            tileBottom2 = tileBottom1;
        }
        else {
            tileBottom2 = findTileBottom(screen, insets, edge2 - 4);
        }
        return (Math.min(tileBottom1, tileBottom2));
    }

    private int findTileBottom(Bitmap screen, ScreenInsets insets, int x)
    {
        int y = (int) (screen.getHeight() - 1 - 30*density);
        int	red;
        int	blue;

        if (landscape && app.log.BitmapUtils.isLandscape(screen)) {
            // shift x left by 350 dp when it is far enough from the left edge
            if (x >= 350 * density) {
                x = (int) (x - 350 * density);
            }
        }
        // The offset from BitmapUtils is subtracted before any pixel is read, so every scan starts
        // that far higher.
        y -= app.log.BitmapUtils.computeOffset(screen, insets);
        red = Color.red(screen.getPixel(x, y));
        blue = Color.blue(screen.getPixel(x, y));
        // loop till we see a blue pixel
        if (landscape) {
            while ((red < 100 && red > 12) || red == 0 || red > 245)
            {
                y--;
                red = Color.red(screen.getPixel(x, y));
            }
        }
        else {
            // && binds tighter than ||, so this reads (blue < 230 && red > 12) || red == 0.
            while ((blue < 230) && red > 12 || red == 0)
            {
                y--;
                red = Color.red(screen.getPixel(x, y));
                blue = Color.blue(screen.getPixel(x, y));
            }
        }
        red = Color.red(screen.getPixel(x, y));
        blue = Color.blue(screen.getPixel(x, y));
        // loop back till we get past grid
        while (!(red > 209 && red < 217 && blue > 231 && blue < 238) || (red > 230 && blue < 75))
        {
            y--;
            red = Color.red(screen.getPixel(x, y));
            blue = Color.blue(screen.getPixel(x, y));
        }
        return (y);
    }

    protected int findGridEdge(Bitmap screen, ScreenInsets insets, boolean candyCrush)
    {
        // The right limit is the smaller of the bitmap width and the right inset, so columns past
        // the inset are never sampled.
        int	x = Math.min(screen.getWidth(), insets.getRightInset()) - 1;
        int bottom = findBoardBottom(screen, insets);
        int	red;
        int	green;
        int	blue;

        if (landscape && app.log.BitmapUtils.isLandscape(screen)) {
            x = (int) (x - 350 * density);
        }
        // Samples the middle of the usable width, e.g. an inset of 1080 gives x = 1079 / 2 = 539.
        x /= 2;
        bottom--;
        red = Color.red(screen.getPixel(x, bottom));
        green = Color.green(screen.getPixel(x, bottom));
        blue = Color.blue(screen.getPixel(x, bottom));

        // Climbs while the pixel is in the grid colour band (red 201–221, green above 217, blue
        // above 100). The first row outside it is returned as the grid edge.
        while ((red > 200) && (red < 222) &&
                (green > 217) &&
                blue > 100)
        {
            bottom--;
            red = Color.red(screen.getPixel(x, bottom));
            green = Color.green(screen.getPixel(x, bottom));
            blue = Color.blue(screen.getPixel(x, bottom));
        }

        blue = Color.blue(screen.getPixel(x, bottom - 1));

        return (bottom);
    }

    protected int gridWidth(Bitmap screen, ScreenInsets insets, int bottom, boolean candyCrush) {
        int edge = tileSpan(screen, insets, bottom, candyCrush);
        if (landscape && app.log.BitmapUtils.isLandscape(screen)) {
            // Grid width is the usable width minus both margins, and in landscape minus the 350 dp
            // panel too, e.g. 1080 − 2 × 24 = 1032.
            return (int) (Math.min(screen.getWidth(), insets.getRightInset()) - edge * 2 - 350 * density);
        }
        return (Math.min(screen.getWidth(), insets.getRightInset()) - edge * 2);
    }

    protected int tileSpan(Bitmap screen, ScreenInsets insets, int bottom, boolean candyCrush)
    {
        int leftEdge = findLeftEdge(screen, insets, bottom, candyCrush);
        int rightEdge = findRightEdge(screen, insets, bottom, candyCrush);
        // Taking the smaller margin keeps the grid symmetric and inside both edges.
        return (Math.min(leftEdge, rightEdge));
    }

    protected int findLeftEdge(Bitmap screen, ScreenInsets insets, int bottom, boolean candyCrush)
    {
        // Samples the row one thirtieth of the screen width above the bottom, e.g. 36 px up on a
        // 1080 px wide screen.
        int y = bottom - screen.getWidth() / 30;
        int x = 0;
        int	red;

        red = Color.red(screen.getPixel(x, y));
        while (red < 35)
        {
            x++;
            red = Color.red(screen.getPixel(x, y));
        }
        return(x + (int)density);
    }

    protected int findRightEdge(Bitmap screen, ScreenInsets insets, int bottom, boolean candyCrush)
    {
        int x = Math.min(screen.getWidth(), insets.getRightInset()) - 1;

        if (landscape && app.log.BitmapUtils.isLandscape(screen)) {
            x = (int) (x - 350 * density);
        }
        int right = x;
        int y = bottom - screen.getWidth() / 30;
        int	 red;

        red = Color.red(screen.getPixel(x, y));
        while (red < 35)
        {
            x--;
            red = Color.red(screen.getPixel(x, y));
        }
        // Equals right − x + density, so the right margin gets the same density padding as the
        // left one.
        return(right - (x - (int)density));
    }

    protected int gridLeft = 0;
    protected int gridTop = 0;
    protected int marginLeft = (int) (0);
    protected int marginTop = (int) (0);
    protected int marginRight = (int) (0);
    protected int tileSize;
    protected int gridSize = 15;

    public ArrayList getTiles() {
        return unknownTiles;
    }

    public boolean detectLandscape(Bitmap screen, ScreenInsets insets, float density) {
        landscape = BitmapUtils.isInverted(screen, insets);
        return true;
    }

    public Tile[][] recognizeBoard(Bitmap screen, ScreenInsets insets, List letterSamples, boolean candyCrush, float density)
    {
        Tile[][] tileGrid;
        int defaultGridSize = 15;

        landscape = BitmapUtils.isInverted(screen, insets);
        this.density = density;

        int	gridEdge;
        int gridBottom;
        int x;
        int	y;
        Bitmap	tile;

        gridSize = defaultGridSize;
        if (candyCrush)
            gridSize = 11;

        gridEdge = findGridEdge(screen, insets, candyCrush);
        gridLeft = tileSpan(screen, insets, gridEdge, candyCrush);
        tileSize = gridWidth(screen, insets, gridEdge, candyCrush);
        gridTop = boardTop(screen, insets, gridEdge, tileSize, candyCrush);

        // Cell size stays fractional, e.g. 1032 / 15 = 68.8 px. Each offset is truncated from x ×
        // size, so rounding does not build up along a row.
        float size = (float) tileSize / (float) gridSize;

        tileGrid = new Tile[gridSize][gridSize];
        // Cleared on every call, so getTiles returns only the cells from the latest screenshot.
        unknownTiles.clear();
        int	unknownCount = 0;

        for (y = 0; y < gridSize; y++) {
            for (x = 0; x < gridSize; x++) {
                tile = Bitmap.createBitmap(screen,
                        (int) ((float) x * size + gridLeft),
                        (int) ((float) y * size + gridTop),
                        (int) size,
                        (int) size);
                try {
                    tileGrid[y][x] = classifier.classifyTile(tile, letterSamples);
                    // An empty slot '.' on the board is reported as unknown as well.
                    if (tileGrid[y][x].letter == '.')
                        tileGrid[y][x].letter = '?';
                }
                catch (Exception e) {
                    tileGrid[y][x] = new Tile();
                    tileGrid[y][x].letter = '?';
                }
                if (tileGrid[y][x].letter == '?' || tileGrid[y][x].letter == '.') {
                    Bitmap scaled = app.log.BitmapUtils.scaleBitmap(tile, 32, 32);
                    String tileName = Integer.toString(unknownCount) + "UBoardTile.png";
                    // The full-size cell is saved, and the 32 × 32 copy is used only for the mark
                    // and corner tests. Names count up from 0, e.g. "0UBoardTile.png".
                    app.log.BitmapUtils.savePng(context, tileName, tile);
                    unknownCount++;
                    boolean empty = !BitmapUtils.hasLetterMark(scaled);
                    boolean red = BitmapUtils.hasRedCorner(scaled);
                    // These are the features stored by the most recent classifyTile call that
                    // computed them.
                    int[] features = classifier.getFeatures();
                    UnknownTile unknownTile = new UnknownTile(tileName, x, y, true, empty, red, features);
                    unknownTiles.add(unknownTile);
                    scaled.recycle();
                }
                tile.recycle();
            }
        }
        return (tileGrid);
    }
}
