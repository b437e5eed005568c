/*
 * Reads the seven rack tiles, using the display density from the Context as its scale instead of a
 * caller factor. readRack sets largeScreen from ImageFilters.hasThinMargin. tileStartY then finds
 * the crop row through findRackY, and tileSize and tileX give square crops that are shrunk to
 * 32x32 before classification. Unrecognised tiles are saved at full size and listed together with
 * the classifier's feature array.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.DebugLog;
import app.log.ScreenInsets;

import java.util.ArrayList;
import java.util.List;

public class RackReader {

    protected TileClassifier classifier;

    protected Context context;

    protected ArrayList unknownTiles = new ArrayList();
    boolean largeScreen = false;


    public RackReader(Context context, TileClassifier classifier) {
        this.context = context;
        this.classifier = classifier;
    }


    /**
     * Climbs from the offset-adjusted bottom at column x. Large screens skip rows whose red is 0
     * or 13..99; other screens skip rows whose red is below 2, or whose blue is under 230 while
     * red exceeds 12.
     */
    private int findRackY(Bitmap bitmapSource, ScreenInsets insets, int x) {
        float density = context.getResources().getDisplayMetrics().density;
        int y = bitmapSource.getHeight() - 1;

        if (largeScreen)
            if (BitmapUtils.isLandscape(bitmapSource))
                if (x >= 350 * density) x -= 350 * density;

        y -= BitmapUtils.computeOffset(bitmapSource, insets);

        if (largeScreen) {
            int colorRed = Color.red(bitmapSource.getPixel(x, y));
            while ((colorRed < 100 && colorRed > 12) || colorRed == 0) {
                y -= 1;
                colorRed = Color.red(bitmapSource.getPixel(x, y));
            }
        } else {
            int colorRed = Color.red(bitmapSource.getPixel(x, y));
            int colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            while ((colorBlue < 230 && colorRed > 12) || colorRed < 2) {
                y -= 1;
                colorRed = Color.red(bitmapSource.getPixel(x, y));
                colorBlue = Color.blue(bitmapSource.getPixel(x, y));
            }
        }

        y += 1;
        // The row then moves down by 2 plus 3 * density after truncation; density 2.75 adds 10.
        y += 1 + (3 * density);
        return y;
    }


    /**
     * Large-screen positions use 70-unit tiles with 6-unit gaps on an 800-unit scale. With right
     * 800, left is 136 and tile 2 lands at 136 + 153 = 289; otherwise the density-independent
     * width minus 14 is split into seven with 2 units of gap plus 1.
     */
    protected int tileX(Bitmap bitmapSource, int pos, ScreenInsets insets) {
        float density = context.getResources().getDisplayMetrics().density;

        float w = bitmapSource.getWidth() / density;
        if (largeScreen) {
            int right = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
            if (largeScreen)
                if (BitmapUtils.isLandscape(bitmapSource))
                    right = (int) (right - 350 * density);
            // the rack covers 66% of the usable width and is centered
            int widthTotal = (int) (0.66 * right);
            int left = (right - widthTotal) / 2;
            return (int) (left + (pos * 70 + 1.5 + pos * 6) * (right / 800.0));
        }

        return (int) (((w - 14) / 7 * pos + pos * 2 + 1) * density);
    }


    /**
     * Takes the higher of the rack rows found at column 0 and at the last usable column; on large
     * screens only column 0 is probed.
     */
    protected int tileStartY(Bitmap bitmapSource, ScreenInsets insets) {
        int right = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
        int y1 = findRackY(bitmapSource, insets, 0);
        int y2 = y1;
        if (!largeScreen)
            y2 = findRackY(bitmapSource, insets, right);
        return Math.min(y1, y2);
    }


    /**
     * Agrees with tileX's spacing: a seventh of the density-independent width minus 14, or 70/800
     * of the usable width on large screens, so a usable width of 800 gives 70.
     */
    protected int tileSize(Bitmap bitmapSource, ScreenInsets insets) {
        float density = context.getResources().getDisplayMetrics().density;

        float w = bitmapSource.getWidth() / density;
        int tw = (int) ((w - 14) / 7 * density);

        if (largeScreen) {
            int right = Math.min(bitmapSource.getWidth(), insets.getRightInset()) - 1;
            if (largeScreen)
                if (BitmapUtils.isLandscape(bitmapSource))
                    right = (int) (right - 350 * density);
            tw = (int) (right / 800.0 * 70);
        }

        return tw;
    }


    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }


    public Tile[] readRack(Bitmap bitmapSource, ScreenInsets insets, List usedTiles) {
        largeScreen = ImageFilters.hasThinMargin(bitmapSource, insets);
        Tile[] result = new Tile[7];
        int y = tileStartY(bitmapSource, insets);
        int tileWH = tileSize(bitmapSource, insets);
        int unknownCount = 0;
        unknownTiles.clear();
        DebugLog.log("startY " + String.valueOf(y));
        DebugLog.log("tileWH " + String.valueOf(tileWH));
        for (int i = 0; i < 7; i++) {
            int x = tileX(bitmapSource, i, insets);
            Bitmap tmp = Bitmap.createBitmap(bitmapSource, x, y, tileWH, tileWH);
            Bitmap bm2 = BitmapUtils.scaleBitmap(tmp, 32, 32);
            // The full crop is freed once its 32x32 copy exists. bm2 is what recognize and
            // hasUpperRightMark see, while the PNG is re-cropped at full size.
            tmp.recycle();
            try {
                result[i] = classifier.recognize(bm2, usedTiles);
            } catch (Exception e) {
                // The classifier's features are null unless this tile reached matching.
                result[i] = new Tile();
                result[i].letter = '?';
            }
            if (result[i].letter == '?') {
                String filename = Integer.toString(unknownCount++) + "URackTile.png";
                Bitmap bm3 = Bitmap.createBitmap(bitmapSource, x, y, tileWH, tileWH);
                BitmapUtils.savePng(context, filename, bm3);
                bm3.recycle();
                boolean rightMark = !ImageFilters.hasUpperRightMark(bm2);
                // Read right after this tile's recognize call, so the array describes this tile
                // only.
                int[] features = classifier.getFeatures();

                UnknownTile tile = new UnknownTile(filename, 0, i, false, rightMark, false, features);
                unknownTiles.add(tile);
            }
            bm2.recycle();
        }
        return result;
    }


}
