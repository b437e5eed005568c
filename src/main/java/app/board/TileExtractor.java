package app.board;

import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.log.ColorTile;
import app.scoring.LanguageRules;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identifies the letter on a single rack tile by clustering the tile's colors
 * and matching the pixel densities of each large color region against
 * trained letter samples.
 */
public class TileExtractor {

    private LanguageRules analyzer;

    public TileExtractor(LanguageRules analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * Assigns the letter of the closest candidate to {@code word}, along with
     * that candidate's distance as the score. With no candidate closer than
     * 10000 the letter is '?'.
     *
     * @param pos        pixel densities of the color region
     * @param candidates list of {@link LetterCandidate} objects to match against
     * @param word       color-region {@link ColorTile} to label
     */
    private void assignLetter(int[] pos, List candidates, ColorTile word) {
        // A candidate must come closer than 10000 to replace '?'; otherwise the score stays 10000.
        int d = 10000;
        char newLetter = '?';

        for (LetterCandidate candidate : (List<LetterCandidate>) candidates) {
            int newd = candidate.distanceTo(pos);
            // Strict comparison keeps the earliest candidate on ties.
            if (newd < d) {
                d = newd;
                newLetter = candidate.getLetter();
            }
        }
        word.setLetter(newLetter);
        word.setScore(d);
    }

    /**
     * Groups the pixels into color clusters.
     *
     * <p>Pixels close to an existing cluster are merged into it; otherwise a new
     * cluster is created. The result is sorted in descending order so that the
     * largest color region appears first.
     *
     * @param pixels pixel colors, row by row
     * @param w      width of the pixel area
     * @param h      height of the pixel area
     * @return list of color-region {@link ColorTile} objects, largest region first
     */
    public ArrayList clusterColors(int[] pixels, int w, int h) {
        ArrayList colors = new ArrayList();

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int r0 = Color.red(c);
                int g0 = Color.green(c);
                int b0 = Color.blue(c);

                boolean need_color = true;

                // First fit: a pixel joins the first cluster close enough, so the clusters formed
                // depend on scan order.
                for (Object t1 : colors) {
                    ColorTile t = (ColorTile) t1;
                    if (t.isVeryNear(r0, g0, b0)) {
                        t.increment();
                        need_color = false;
                        break;
                    }
                }
                if (need_color) {
                    colors.add(new ColorTile(r0, g0, b0));
                }
            }
        }
        // Descending order by count
        Collections.sort(colors, Collections.reverseOrder());
        return colors;
    }

    /**
     * Produces a list of identified color regions for a single rack-slot bitmap.
     *
     * <p>A blank tile returns a single {@link ColorTile} with a space as its letter.
     * Otherwise every color region covering at least 3% of the cropped tile is
     * matched against the letter candidates and returned.
     *
     * @param srcbmp     a single rack-slot bitmap
     * @param candidates list of trained {@link LetterCandidate} objects
     * @return a list containing zero or more recognized {@link ColorTile} objects
     */
    public ArrayList extractTiles(Bitmap srcbmp, List candidates) {
        ArrayList tiles = new ArrayList();

        // The crop drops 10% from the left, right and top but keeps the bottom; a 100x100 slot
        // gives an 80x90 area from (10, 10).
        int sx = (int) (0.1 * srcbmp.getWidth());
        int sy = (int) (0.1 * srcbmp.getHeight());
        int sw = (int) (0.8 * srcbmp.getWidth());
        int sh = (int) (0.9 * srcbmp.getHeight());
        Bitmap tileBmp = Bitmap.createBitmap(srcbmp, sx, sy, sw, sh);

        int[] unprocessedPixels = new int[tileBmp.getWidth() * tileBmp.getHeight()];
        tileBmp.getPixels(unprocessedPixels, 0, tileBmp.getWidth(), 0, 0, tileBmp.getWidth(), tileBmp.getHeight());

        // Check for a blank tile.
        boolean bBlankFound = BoardImageAnalyzer.hasFewWhiteSamples(unprocessedPixels, tileBmp.getWidth(), tileBmp.getHeight());

        if (!bBlankFound) {
            ArrayList colors = clusterColors(unprocessedPixels, tileBmp.getWidth(), tileBmp.getHeight());

            // Only color regions of at least 3% of the pixels are considered.
            final double limit = 0.03;

            int pos = 0;
            while (pos < colors.size()) {
                ColorTile candidate = (ColorTile) colors.get(pos);
                int count = candidate.getCount();

                // An 80x90 crop has 7200 pixels, so a region needs at least 216.
                final int minPixels = (int) (tileBmp.getWidth() * tileBmp.getHeight() * limit);

                // Regions are sorted largest first, so the first one under the limit ends the
                // loop.
                if (count < minPixels)
                    break;

                int[] predicateBinarized = BoardImageAnalyzer.binarizeByColor(unprocessedPixels, tileBmp.getWidth(),
                        tileBmp.getHeight(), candidate.getX(), candidate.getY(), candidate.getZ());

                if (BoardImageAnalyzer.isFreeOfBlack(predicateBinarized, tileBmp.getWidth(), tileBmp.getHeight())) {
                    pos++;
                    continue;
                }

                int[] lastMask = BitmapUtils.computeGridDensities(predicateBinarized, tileBmp.getWidth(), tileBmp.getHeight(), 5);
                // Stored on the candidate so scanRack can save the densities with an unknown tile.
                candidate.setPixels(lastMask);
                assignLetter(lastMask, candidates, candidate);
                tiles.add(candidate);
                pos++;
            }
            // Clean up the Tiles not used for anything
            while (pos < colors.size()) {
                ColorTile candidate = (ColorTile) colors.get(pos);
                candidate.recycleBitmap();
                pos++;
            }
        } else {
            // scanRack recognizes a blank by exactly this shape: a single candidate whose letter
            // is a space.
            ColorTile blankTile = new ColorTile(0, 0, 0);
            blankTile.setLetter(' ');
            tiles.add(blankTile);
        }
        tileBmp.recycle();

        return tiles;
    }
}
