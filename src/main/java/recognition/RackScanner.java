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
 * Reads the seven-slot rack: finds the left margin on the bottom row, derives tile size and
 * spacing from it, and classifies each slot.
 */
public class RackScanner
{
    protected TileClassifier classifier;
    protected ArrayList unknownTiles = new ArrayList();
    protected Context context = null;
    boolean	centerScan = false;
    float   scale;

    public RackScanner(Context context, TileClassifier tileClassifier)
    {
        this.context = context;
        this.classifier = tileClassifier;
    }

    private int findLeftEdge(Bitmap screen)
    {
        int x = 0;
        int y = screen.getHeight() - 1;
        int	red = Color.red(screen.getPixel(x, y));

        while (red < 35)
        {
            x++;
            red = Color.red(screen.getPixel(x, y));
        }
        return(x);
    }

    private int spacing(Bitmap screen, int leftEdge)
    {
        // Integer division truncates before doubling, e.g. 1080 / 320 = 3, × 2 = 6 px.
        return ((screen.getWidth() - leftEdge * 2) / 320 * 2);
    }

    private int findRackTop(Bitmap screen, int leftEdge)
    {
        int y = screen.getHeight() - 1;
        int x = leftEdge;
        int	red = Color.red(screen.getPixel(x, y));
        int	green = Color.green(screen.getPixel(x, y));
        int	blue = Color.blue(screen.getPixel(x, y));

        // Climbs past near-black rows (all channels below 10) and near-white rows (all above 245)
        // at the bottom.
        while (((red < 0x0a) && (green < 0x0a) && blue < 0x0a)  || ((red > 245) && (green > 245) && (blue > 245)))
        {
            y--;
            red = Color.red(screen.getPixel(x, y));
            green = Color.green(screen.getPixel(x, y));
            blue = Color.blue(screen.getPixel(x, y));
        }
        if (centerScan)
            x = screen.getWidth() / 2;
        red = Color.red(screen.getPixel(x, y));
        // Then climbs until red reaches 0x4b. recognizeRack treats the row found as the rack edge.
        while (red < 0x4b)
        {
            y--;
            red = Color.red(screen.getPixel(x, y));
        }
        return(y);
    }

    protected int tileSize(Bitmap screen, int left, ScreenInsets insets)
    {
        // Seven slots share the usable width, each less one spacing, e.g. 1080 / 7.0 − 6 = 148 px.
        return (int) ((screen.getWidth() - left * 2) / 7.0F - spacing(screen, left));
    }

    public ArrayList getUnknownTiles() {
        return (unknownTiles);
    }

    public Tile[] recognizeRack(Bitmap screen, ScreenInsets insets, List letterSamples, float scale)
    {
        centerScan = BitmapUtils.isInverted(screen, insets);

        this.scale = scale;

        int	x;
        int	y;
        int left;
        int top;

        int tileSize;
        Tile[] tiles = new Tile[7];

        left = findLeftEdge(screen);
        tileSize = tileSize(screen, left, insets);
        // The top is the rack edge minus a 4 dp gap and one tile height.
        top = (int) (findRackTop(screen, left) - (int) (scale * 4) - tileSize);
        unknownTiles.clear();
        int unknownCount = 0;
        for (x = 0; x < 7; x++) {
            // Slots start half a spacing in and advance by tileSize + spacing, e.g. slot 1 = 154 +
            // 0 + 3 = 157.
            int tileLeft = x * (spacing(screen, left) + tileSize) + left + spacing(screen, left) / 2;
            Bitmap tile = Bitmap.createBitmap(screen,
                    tileLeft,
                    top,
                    tileSize,
                    tileSize);

            try {
                tiles[x] = classifier.classifyTile(tile, letterSamples);
            }
            catch (Exception e) {
                tiles[x] = new Tile();
                tiles[x].letter = '?';
            }
            if (tiles[x].letter == '?') {
                Bitmap scaled = app.log.BitmapUtils.scaleBitmap(tile, 32, 32);
                String tileName = Integer.toString(unknownCount) + "URackTile.png";
                Bitmap unscaled = Bitmap.createBitmap(screen,
                        tileLeft,
                        top,
                        tileSize,
                        tileSize);
                app.log.BitmapUtils.savePng(context, tileName, unscaled);
                unscaled.recycle();
                ++unknownCount;
                boolean empty = !BitmapUtils.hasLetterMark(scaled);
                int[] features = classifier.getFeatures();
                // Rack tiles pass (0, slot index) and false, where board cells pass (x, y) and
                // true.
                UnknownTile unknownTile = new UnknownTile(tileName, 0, x, false, empty, false, features);
                unknownTiles.add(unknownTile);
                scaled.recycle();
            }
            tile.recycle();
        }
        return (tiles);
    }
}
