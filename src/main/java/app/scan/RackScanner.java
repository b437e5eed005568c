/*
 * Locates the seven-tile rack near the bottom of a screenshot and classifies each tile. readRack
 * first sets largeScreen and scale, because findRackY, tileSize and tileX read those fields. Both
 * the tile size and the rack's crop row derive from findRackY, and then seven square crops go to
 * the classifier. Tiles that come back '?' or throw are saved as PNGs and listed in unknownTiles,
 * which is cleared on each call.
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

public class RackScanner {

    protected TileClassifier classifier;

    protected Context context;

    protected ArrayList unknownTiles = new ArrayList();
    boolean largeScreen = false;
    float scale;


    public RackScanner(Context context, TileClassifier classifier) {
        this.context = context;
        this.classifier = classifier;
    }


    /**
     * Starts three rows above the offset-adjusted bottom, at column 0 or, on large screens, at the
     * centre column, and skips near-black rows. It then climbs to a neutral grey: every channel in
     * 141..199 with a spread under 10, or on large screens red in 101..199 with a spread under 30.
     * For example, (170,165,168) stops in both modes, but (120,130,140) stops only on large
     * screens.
     */
    private int findRackY(Bitmap bitmapSource, ScreenInsets insets) {
        int y = bitmapSource.getHeight() - BitmapUtils.computeOffset(bitmapSource, insets)
                - 3;
        int x = 0;
        if (largeScreen)
            x = bitmapSource.getWidth() / 2;

        int colorRed = Color.red(bitmapSource.getPixel(x, y));
        int colorGreen = Color.green(bitmapSource.getPixel(x, y));
        int colorBlue = Color.blue(bitmapSource.getPixel(x, y));
        while (colorRed < 5 && colorGreen < 5 && colorBlue < 5) {
            y -= 1;
            colorRed = Color.red(bitmapSource.getPixel(x, y));
            colorGreen = Color.green(bitmapSource.getPixel(x, y));
            colorBlue = Color.blue(bitmapSource.getPixel(x, y));
        }

        int max = colorRed;
        if (colorGreen > max) max = colorGreen;
        if (colorBlue > max) max = colorBlue;
        int min = colorRed;
        if (colorGreen < min) min = colorGreen;
        if (colorBlue < min) min = colorBlue;
        // move up until a greyish pixel is reached
        while (true) {
            if (colorRed > 140 && colorRed < 200 && colorGreen > 140 && colorGreen < 200 && colorBlue > 140 && colorBlue < 200
                    && (max - min < 10))
                break;
            if (largeScreen && colorRed > 100 && colorRed < 200 && (max - min < 30))
                break;
            y -= 1;
            colorRed = Color.red(bitmapSource.getPixel(x, y));
            colorGreen = Color.green(bitmapSource.getPixel(x, y));
            colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            max = colorRed;
            if (colorGreen > max) max = colorGreen;
            if (colorBlue > max) max = colorBlue;
            min = colorRed;
            if (colorGreen < min) min = colorGreen;
            if (colorBlue < min) min = colorBlue;
        }

        return y;
    }


    /**
     * On large screens, seven tiles are centred on the midpoint of the usable width (trimmed by
     * 350 * scale in landscape), with the first tile 3.5 tiles left of centre. A midpoint of 540
     * and a tile size of 100 give x = 190 + 100 * pos.
     */
    protected int tileX(Bitmap bitmapSource, int pos, ScreenInsets insets, int tileSize) {
        float w = bitmapSource.getWidth() / scale;
        if (largeScreen) {
            int right = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
            if (largeScreen)
                if (BitmapUtils.isLandscape(bitmapSource))
                    right = (int) (right - 350 * scale);
            right /= 2;
            int origin = (int) (tileSize * 3.5);
            return right - origin + pos * tileSize;
        }

        // Otherwise the scale-normalised width minus 24 is split into seven, with 3 units of gap
        // per position plus 2, and the result is scaled back to pixels.
        return (int) (((w - 24) / 7 * pos + pos * 3 + 2) * scale);
    }


    /**
     * On large screens the size is a vertical run at the centre column. Starting 4 * scale above
     * the rack row, it climbs while blue is below 200. If no pixel in that run had blue below 100,
     * it skips 2 * scale more rows and then a band with blue above 250. The size is yStart - y -
     * 1; otherwise it is a seventh of the bitmap width.
     */
    protected int tileSize(Bitmap bitmapSource, ScreenInsets insets) {
        if (largeScreen) {
            int yStart = findRackY(bitmapSource, insets) - (int) (4 * scale);
            int y = yStart;
            int x = bitmapSource.getWidth() / 2;
            int colorBlue = bitmapSource.getPixel(x, y);
            boolean blackPoint = false;
            while (Color.blue(colorBlue) < 200) {
                if (Color.blue(colorBlue) < 100)
                    blackPoint = true;
                colorBlue = bitmapSource.getPixel(x, --y);
            }
            if (!blackPoint) {
                y -= 2 * scale;
                colorBlue = bitmapSource.getPixel(x, y);
                while (Color.blue(colorBlue) > 250) {
                    --y;
                    colorBlue = bitmapSource.getPixel(x, y);
                }
            }
            return yStart - y - 1;
        } else
            return bitmapSource.getWidth() / 7;
    }


    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }


    public Tile[] readRack(Bitmap bitmapSource, ScreenInsets insets, List usedTiles, float scale) {
        largeScreen = TileColorUtils.hasBlueEdge(bitmapSource, insets);
        this.scale = scale;
        Tile[] result = new Tile[7];
        int tileSize = tileSize(bitmapSource, insets);
        // Crops start one tile above the point 4 * scale over the rack row. On large screens
        // findRackY therefore runs twice per call, since tileSize calls it too.
        int y = (int) (findRackY(bitmapSource, insets) - (int) (4 * this.scale) - tileSize);
        int unknownCount = 0;
        unknownTiles.clear();
        for (int i = 0; i < 7; i++) {
            int x = tileX(bitmapSource, i, insets, tileSize);
            Bitmap tmpBitmap = Bitmap.createBitmap(bitmapSource, x, y, tileSize, tileSize);
            try {
                result[i] = classifier.recognize(tmpBitmap, usedTiles);
            } catch (Exception e) {
                result[i] = new Tile();
                result[i].letter = '?';
            }
            if (result[i].letter == '?') {
                String filename = Integer.toString(unknownCount++) + "URackTile.png";
                // A second crop of the same region is saved as the PNG, and the 32x32 copy is
                // taken from tmpBitmap before that crop is recycled.
                Bitmap bm3 = Bitmap.createBitmap(bitmapSource, x, y, tileSize, tileSize);
                BitmapUtils.savePng(context, filename, bm3);
                bm3.recycle();
                Bitmap bm4 = BitmapUtils.scaleBitmap(tmpBitmap, 32, 32);
                boolean rightMark = !TileColorUtils.hasTopRightMarker(bm4);
                int[] histogram = classifier.getHistogram();
                // Passes 0 and the slot index where readBoard passes column and row, with false
                // for the later flag.
                UnknownTile tile = new UnknownTile(filename, 0, i, false, rightMark, false, histogram);
                unknownTiles.add(tile);
                bm4.recycle();
            }
            tmpBitmap.recycle();
        }
        return result;
    }
}
