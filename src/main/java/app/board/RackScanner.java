package app.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.ColorTile;

import com.sytetor.zenrador.common.screenshot.UnknownTile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Scans the player's tile rack, identifying tile letters by comparing pixel
 * colors against a library of reference tiles.
 *
 * <p>An instance is reused across frames. Program flow is:
 * <ol>
 *   <li>{@link #scanRack} locates the rack row and extracts one bitmap per slot.</li>
 *   <li>Each bitmap is matched against letter samples on a pool of background threads.</li>
 *   <li>The candidate whose color is shared by the most slots with the lowest
 *       average score is chosen as the best tile.</li>
 *   <li>Every slot takes the candidate that matches the best tile's color.</li>
 *   <li>Empty or unknown slots may be refined with ML Kit text recognition.</li>
 *   <li>Any tile that cannot be identified is saved as an {@link UnknownTile}.</li>
 * </ol>
 */
public class RackScanner {

    /** The application context, used to save unrecognized tile images. */
    protected Context context;
    /** Converts a single rack-slot bitmap into one or more identified {@link ColorTile}s. */
    protected TileExtractor extractor;
    /** Tiles whose letters could not be determined; saved for later review. */
    protected ArrayList unknownTiles = new ArrayList();
    /** Result of the board layout check for the current scan; selects the centred rack geometry. */
    private boolean bordered = false;
    /** Minimum number of slots that must match the best candidate; reduced for blank or unreadable slots. */
    private int expectedTiles;
    /** Counter used to generate unique filenames for unknown tile images. */
    private int unknownCount = 0;
    /** The screen scale factor in use, set at the start of each scan. */
    private float scale;

    /**
     * Creates a {@code RackScanner}.
     *
     * @param context   application context used to save unrecognized tile images
     * @param extractor converts rack-slot bitmaps into identified {@link ColorTile} objects
     */
    public RackScanner(Context context, TileExtractor extractor) {
        this.context = context;
        this.extractor = extractor;
    }

    /**
     * Extracts the tile bitmap for the given slot and compares it against known
     * letter samples. If the extractor fails, the tile is recorded as unknown so
     * the user can identify it later.
     *
     * @param scanner   the {@code RackScanner} instance performing the scan
     * @param srcbmp    full screen bitmap currently being analyzed
     * @param i         zero-based slot index (0 = leftmost tile on the rack)
     * @param insets    screen insets of the capture
     * @param width     pixel width of a single rack tile
     * @param rackY     pixel y-coordinate of the top edge of the rack
     * @param tileBmps  output array where each slot's bitmap is stored for later recycling
     * @param letters   shared list of letter candidates used by the extractor
     * @param tiles     output array where identified {@link ColorTile} lists are stored
     * @param results   output array where the chosen {@link app.board2.Tile} for each slot is stored
     */
    @SuppressWarnings("unchecked")
    public static void extractTile(final RackScanner scanner,
                                   Bitmap srcbmp, int i, ScreenInsets insets, float width, int rackY, Bitmap[] tileBmps,
                                   List letters, List[] tiles, app.board2.Tile[] results) {

        // tileLeft reads bordered and scale, which scanRack sets before any worker starts; outside
        // a scan the previous scan's values apply.
        int x = scanner.tileLeft(srcbmp, i, insets, width);

        // Copy this tile's region out of the full screen bitmap.
        Bitmap tileBmp = Bitmap.createBitmap(srcbmp, x, rackY, (int) width, (int) width);
        // Stored before extraction runs, so the slot bitmap is kept for text recognition and
        // recycling whether or not the extractor throws.
        tileBmps[i] = tileBmp;

        try {
            // A result of exactly one blank tile lowers the number of slots scoreWord must match,
            // since a blank carries no letter color.
            List tilesDetected = scanner.extractor.extractTiles(tileBmp, letters);

            // A single blank tile was recognized
            if (tilesDetected.size() == 1 && ((ColorTile) tilesDetected.get(0)).getLetter() == ' ') {
                synchronized (scanner) {
                    scanner.expectedTiles--;
                }
            }

            // Every slot ends with a list, either here or an empty one in the catch, so scanRack
            // can sort and walk all seven.
            tiles[i] = tilesDetected;

        } catch (Exception e) {
            // The extractor failed. Record this as an unknown tile so the user can
            // identify it later.
            app.board2.Tile t = new app.board2.Tile();
            // A non-null result makes scanRack skip this slot when assigning letters; only text
            // recognition can replace this '?'.
            t.letter = '?';
            results[i] = t;

            int unknownNumber;
            // Workers run at the same time, so the counter is read and advanced under the
            // scanner's lock; the first unknown of a scan is saved as "0URackTile.png".
            synchronized (scanner) {
                unknownNumber = scanner.unknownCount++;
            }
            String filename = Integer.toString(unknownNumber) + "URackTile.png";

            // Save a fresh copy of this tile's region from the full screen bitmap.
            Bitmap unknownImage = Bitmap.createBitmap(srcbmp, x, rackY, (int) width, (int) width);
            BitmapUtils.savePng(scanner.context, filename, unknownImage);
            unknownImage.recycle();

            // Scale the tile bitmap to a standard size for the edge contrast check.
            Bitmap checkImage = BitmapUtils.scaleBitmap(tileBmp, 32, 32);
            boolean triptych = !BoardImageAnalyzer.hasTopEdgeContrast(checkImage);
            // Extraction produced no densities, so none are stored and no training sample is saved.
            int pixelValues[] = null;
            UnknownTile unknown = new UnknownTile(filename, 0, i, false, triptych, false, pixelValues);
            synchronized (scanner) {
                scanner.unknownTiles.add(unknown);
            }
            checkImage.recycle();

            // Subtract this tile from the expected count.
            synchronized (scanner) {
                scanner.expectedTiles--;
            }
            // The empty list adds no candidates to scoring for this slot.
            tiles[i] = new ArrayList();
        }
    }

    /**
     * Comparison method used to sort tile candidates by ascending score.
     */
    public static int compareByScore(ColorTile t1, ColorTile t2) {
        // Lower scores are closer matches, so ascending order puts each slot's best candidate
        // first.
        return Integer.valueOf(t1.getScore()).compareTo(t2.getScore());
    }

    /**
     * Runs ML Kit text recognition on unknown slots and on empty slots in which
     * a sampled pixel differs from the given reference color. A single letter
     * recognized within one second replaces the slot's result and removes the
     * slot's {@link UnknownTile}.
     */
    private void recognizeUnknownTiles(app.board2.Tile[] results, Bitmap[] tileBmps, int refRed, int refGreen, int refBlue) {
        // Each slot sent to recognition waits up to about one second, so a full rack can add about
        // seven seconds to the scan.
        for (int i = 0; i < results.length; i++) {
            app.board2.Tile tile = results[i];
            Bitmap tileBmp = tileBmps[i];
            boolean process = false;
            // Only empty ('.') and unknown ('?') slots can be sent; blanks and identified letters
            // are left as they are.
            switch (tile.letter) {
                case '.':
                    // Sample three rows across the middle of the slot; any pixel far from
                    // the reference color in every channel sends the slot to recognition.
                    int left = (int) (tileBmp.getWidth() * 0.25);
                    int right = (int) (tileBmp.getWidth() * 0.75);
                    int top = (int) (tileBmp.getHeight() * .37);
                    int mid = (int) (tileBmp.getHeight() * .61);
                    int bottom = (int) (tileBmp.getHeight() * .83);
                    // For a 100x100 slot this samples x from 25 to 74 on rows 37, 61 and 83.
                    int x = left;
                    while (x < right) {
                        int color = tileBmp.getPixel(x, top);
                        final int r = Color.red(color);
                        final int g = Color.green(color);
                        final int b = Color.blue(color);
                        // The reference values are compared with red, green and blue in turn; all
                        // three must differ by more than 10, so a pixel off in one or two channels
                        // does not count.
                        if (Math.abs(r - refRed) > 10 && Math.abs(g - refGreen) > 10 && Math.abs(b - refBlue) > 10) {
                            process = true;
                            break;
                        }
                        color = tileBmp.getPixel(x, mid);
                        final int r1 = Color.red(color);
                        final int g1 = Color.green(color);
                        final int b1 = Color.blue(color);
                        if (Math.abs(r1 - refRed) > 10 && Math.abs(g1 - refGreen) > 10 && Math.abs(b1 - refBlue) > 10) {
                            process = true;
                            break;
                        }

                        color = tileBmp.getPixel(x, bottom);
                        final int r2 = Color.red(color);
                        final int g2 = Color.green(color);
                        final int b2 = Color.blue(color);
                        if (Math.abs(r2 - refRed) > 10 && Math.abs(g2 - refGreen) > 10 && Math.abs(b2 - refBlue) > 10) {
                            process = true;
                            break;
                        }
                        x++;
                    }
                    break;
                // A '?' comes from an extractor failure or from a candidate that matched no letter
                // sample.
                case '?':
                    // this unknown tile was not resolved
                    process = true;
                    break;
            }
            if (process) {
                final int slot = i;
                final TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                // Clip off the top quarter of the image.
                final Bitmap crop = Bitmap.createBitmap(tileBmp, 0, tileBmp.getHeight() / 4, tileBmp.getWidth(), tileBmp.getHeight() / 4 * 3);
                // A 100-pixel tall slot gives a crop starting at y 25 with height 75; for a height
                // of 102 the same numbers drop the bottom two rows.
                final InputImage image = InputImage.fromBitmap(crop, 0);

                // A one-element array lets the anonymous completion listener, which can only
                // capture final variables, signal the wait loop below.
                final boolean done[] = new boolean[1];
                done[0] = false;

                // The success listener and the wait loop measure the one-second window from this
                // same instant.
                final long startTime = System.currentTimeMillis();
                Task<Text> result = recognizer.process(image);
                result.addOnSuccessListener(new OnSuccessListener<Text>() {
                            @Override
                            public void onSuccess(Text texts) {
                                // Only results that arrive within one second of the request are used.
                                if (System.currentTimeMillis() - startTime < 1000) {
                                    try {
                                        String result = texts.getText().trim();
                                        // A word, a digit or an empty string leaves the slot
                                        // unchanged.
                                        if (result.length() == 1 && Character.isAlphabetic(result.charAt(0))) {
                                            app.board2.Tile tile = new app.board2.Tile(Character.toUpperCase(result.charAt(0)), false);
                                            results[slot] = tile;

                                            ArrayList<UnknownTile> unknowns = unknownTiles;
                                            UnknownTile toRemove = null;

                                            // Look for the UnknownTile representing this tile object
                                            for (UnknownTile unknown : unknowns) {
                                                // Each slot holds at most one UnknownTile per scan,
                                                // added either in extractTile's catch or in
                                                // scanRack's '?' branch, so the first match by
                                                // column is the only one.
                                                if (unknown.column == slot) {
                                                    toRemove = unknown;
                                                    break;
                                                }
                                            }
                                            if (toRemove != null)
                                                unknownTiles.remove(toRemove);
                                        }
                                    } catch (Exception ex) {
                                        // Unreadable recognition results are ignored.
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                })
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // Completion fires after success or failure, so the crop is
                                // recycled in both cases, including after the wait loop has given
                                // up.
                                crop.recycle();
                                recognizer.close();
                                synchronized (done) {
                                    done[0] = true;
                                }
                            }
                        });

                // Pause until ML Kit completes or a timeout expires
                boolean timeout = false;
                // The loop ends when the completion listener sets the flag or one second has
                // passed; a later success is dropped by its own time check.
                while (!timeout) {
                    synchronized (done) {
                        if (done[0]) break;
                    }
                    long now = System.currentTimeMillis();
                    if (now - startTime >= 1000) {
                        timeout = true;
                    }
                }

            }
        }
    }

    /**
     * Averages the candidate's score with the scores of the first matching-color
     * candidate in each later slot. Returns 20000 when fewer slots than
     * {@code expected} match.
     */
    private int scoreWord(ColorTile tileCandidate, List[] allTiles, int start, int expected) {
        int score = tileCandidate.getScore();
        int hueTranslation = tileCandidate.getX();
        int saturationTranslation = tileCandidate.getY();
        int valueTranslation = tileCandidate.getZ();

        // The count starts at 1 for the seed itself; only slots after start are examined, so
        // earlier slots never join its combination.
        int tileCount = 1;
        for (int j = start; j < allTiles.length; j++) {
            List tiles = allTiles[j];
            for (ColorTile t : (List<ColorTile>) tiles) {
                if (t.isNear(hueTranslation, saturationTranslation, valueTranslation)) {
                    // Marked matches are not tried again as seeds in scanRack's outer loop.
                    t.markUsed();

                    // A lone candidate with a low score makes the whole combination a perfect match.
                    if (tiles.size() == 1 && t.getScore() < 3000)
                        score = 0;
                    else
                        score += t.getScore();
                    tileCount++;
                    break;
                }
            }
        }
        // With the default of 5, the seed and at least four later slots must share its color; each
        // blank or failed slot lowers the requirement by one.
        if (tileCount < expected) {
            // Too few slots share the color; put it in last.
            return 20000;
        }
        // For example, a seed scoring 4000, then a lone match scoring 2500 and another scoring
        // 3000 give (0 + 3000) / 3 = 1000; the lone match discards the scores before it.
        return score / tileCount;
    }

    /**
     * Finds the row where the rack ends, scanning upward from the bottom of the
     * screen past black or white rows and then looking for two consecutive gray
     * rows. If none are found before the middle of the screen, it looks instead
     * for two consecutive rows clearly lighter than the starting row.
     */
    private int findRackBottom(Bitmap bmp, ScreenInsets insets) {
        // With a border the rack is sampled at the horizontal center; otherwise at column 0.
        int firstcol = 0;
        if (bordered) {
            firstcol = bmp.getWidth() / 2;
        }
        int offset = BitmapUtils.computeOffset(bmp, insets);
        int row = bmp.getHeight() - offset - 3;
        int r = Color.red(bmp.getPixel(firstcol, row));
        int g = Color.green(bmp.getPixel(firstcol, row));
        int b = Color.blue(bmp.getPixel(firstcol, row));

        // Move up past rows that are black or white.
        while ((r < 10 && g < 10 && b < 10) || (r > 245 && g > 245 && b > 245)) {
            row--;
            r = Color.red(bmp.getPixel(firstcol, row));
            g = Color.green(bmp.getPixel(firstcol, row));
            b = Color.blue(bmp.getPixel(firstcol, row));
        }
        // Two more rows are skipped past the first colored row; firstrow keeps this start for the
        // fallback search.
        row -= 2;
        int firstrow = row;
        int m = Math.max(Math.max(r, g), b);
        int mn = Math.min(Math.min(r, g), b);
        int bc = m - mn;
        int matches = 0;
        boolean reachedMiddle = false;

        while (true) {
            // Bordered rack: red from 101 to 199 with a channel spread under 30. Otherwise every
            // channel must lie in 141 to 204 with a spread under 10.
            if (bordered && r > 100 && r < 200 && bc < 30) {
                matches++;
            } else if (r > 140 && r < 205 && g > 140 && g < 205 && b > 140 && b < 205 && bc < 10) {
                matches++;
            } else {
                matches = 0;
            }

            // Two consecutive matching rows end the search, leaving row on the upper one.
            if (matches > 1) {
                break;
            }
            row--;
            if (row < bmp.getHeight() / 2) {
                // We have advanced too far and need to stop.
                reachedMiddle = true;
                break;
            }
            r = Color.red(bmp.getPixel(firstcol, row));
            g = Color.green(bmp.getPixel(firstcol, row));
            b = Color.blue(bmp.getPixel(firstcol, row));
            m = Math.max(Math.max(r, g), b);
            mn = Math.min(Math.min(r, g), b);
            bc = m - mn;
        }

        if (reachedMiddle) {
            int startRed = Color.red(bmp.getPixel(firstcol, firstrow));
            int startGreen = Color.green(bmp.getPixel(firstcol, firstrow));
            int startBlue = Color.blue(bmp.getPixel(firstcol, firstrow));
            int r1 = startRed;
            int g1 = startGreen;
            int b1 = startBlue;
            int count = 0;

            while (true) {
                // Lighter means every channel exceeds the start row's by more than 20; a start of
                // (100, 100, 100) needs all three above 120.
                if (r1 > startRed + 20 && g1 > startGreen + 20 && b1 > startBlue + 20) {
                    count++;
                } else {
                    count = 0;
                }

                if (count > 1) {
                    row = firstrow;
                    break;
                }

                firstrow--;
                r1 = Color.red(bmp.getPixel(firstcol, firstrow));
                g1 = Color.green(bmp.getPixel(firstcol, firstrow));
                b1 = Color.blue(bmp.getPixel(firstcol, firstrow));
            }
        }
        // Both searches stop on the upper of two rows, so adding one returns the lower of the
        // pair.
        return row + 1;
    }

    /**
     * Measures the width of a single rack tile at row {@code rackY}.
     */
    protected float tileWidth(Bitmap srcbmp, ScreenInsets insets, int rackY) {
        float tileWidth;

        if (bordered) {
            // Walk left from the rack's center while the pixels stay gray; that span
            // covers three and a half tiles.
            final int lastX = srcbmp.getWidth() - 1;
            int rackRight;
            // In landscape, 300 scaled pixels are taken off the right before halving to find the
            // center.
            if (BitmapUtils.isLandscape(srcbmp)) {
                rackRight = (int) (srcbmp.getWidth() - 300 * scale);
            } else {
                rackRight = lastX;
            }
            int n;
            int r, g, b;
            int i = rackRight / 2;
            r = Color.red(srcbmp.getPixel(i, rackY));
            g = Color.green(srcbmp.getPixel(i, rackY));
            b = Color.blue(srcbmp.getPixel(i, rackY));
            n = Math.abs(r - g) + Math.abs(r - b) + Math.abs(g - b);
            // The sum of pairwise channel differences stays under 20 only for near-gray pixels;
            // (120, 125, 130) gives 20 and stops the walk.
            while (n < 20) {
                i--;
                r = Color.red(srcbmp.getPixel(i, rackY));
                g = Color.green(srcbmp.getPixel(i, rackY));
                b = Color.blue(srcbmp.getPixel(i, rackY));
                n = Math.abs(r - g) + Math.abs(r - b) + Math.abs(g - b);
            }
            i++;
            // For a portrait width of 1080 the center is 539; if the walk stops at 162, 377 pixels
            // remain, giving a tile width of about 107.7.
            tileWidth = rackRight / 2 - i;
            tileWidth = tileWidth / 3.5f;
            return tileWidth;
        }
        // Without a border the rack fills the screen width, so 1080 pixels give about 154.3 per
        // tile.
        tileWidth = srcbmp.getWidth() / 7.0f;
        return tileWidth;
    }

    /**
     * Computes the pixel x-coordinate where tile slot {@code slot} begins.
     *
     * <p>With a border, tiles are laid out symmetrically around the horizontal
     * center of the rack. Without a border, the position follows the screen
     * width at a fixed ratio.
     *
     * @param srcbmp screen bitmap being analyzed
     * @param slot   zero-based tile index (0 = leftmost)
     * @param insets screen insets of the capture
     * @param width  pixel width of a single rack tile
     * @return pixel x-coordinate of the left edge of the requested slot
     */
    protected int tileLeft(Bitmap srcbmp, int slot, ScreenInsets insets, float width) {
        float rackWidth = srcbmp.getWidth();
        float unscaledWidth = rackWidth / scale;

        if (bordered) {
            final int lastX = Math.min(srcbmp.getWidth(), insets.getRightInset()) - 1;
            int rackRight;
            if (BitmapUtils.isLandscape(srcbmp)) {
                rackRight = (int) (lastX - 350 * scale);
            } else {
                rackRight = lastX;
            }
            // With rackRight 1079 and width 100, slot 0 starts at 539 - 350 = 189 and slot 6 at 789.
            return (int) (rackRight / 2 - (int) (width * 3.5) +
                    width * slot);
        }
        float margin = 2.0f;
        // Worked in unscaled units, then scaled: 1080 pixels at scale 3 gives 360, so 48 per slot;
        // slot 1 starts at (48 + 3 + 2) * 3 = 159. The width argument plays no part in this
        // branch.
        return (int) (((unscaledWidth - 24.0f) / 7.0f * slot + slot * 3 + margin) * scale);
    }

    /** Returns the tiles that could not be identified during the last scan. */
    public ArrayList getUnknownTiles() {
        // The same list is returned each time and is cleared at the start of the next scan.
        return unknownTiles;
    }

    /**
     * Scans the current game rack and returns a list of identified tiles.
     *
     * <p>The rack's vertical position is found using pixel-color heuristics.
     * Once the rack row is located, the width of a single tile is measured and
     * individual tile bitmaps are extracted on background threads. Each tile is
     * then compared against a library of color samples and ML Kit text
     * recognition may be attempted for unidentified tiles.
     *
     * @param srcbmp               screen bitmap containing the game rack
     * @param insets               screen insets of the capture
     * @param letters              letter color samples used by the tile extractor
     * @param scale                screen scale factor for tile-width calculations
     * @param bBlankTokenConsidered passed to the board layout check; also selects the fixed rack geometry
     * @return array of exactly seven {@link app.board2.Tile} objects; empty slots are
     *         represented by tile objects with a default value
     * @throws Exception if a scanning task cannot be submitted or the wait for the tasks is interrupted
     */
    public app.board2.Tile[] scanRack(Bitmap srcbmp, ScreenInsets insets, List letters, float scale, boolean bBlankTokenConsidered) throws Exception {
        // bordered and scale must be set before the workers start, since tileLeft and tileWidth
        // read them.
        bordered = BoardImageAnalyzer.isBlankBoard(srcbmp, insets, bBlankTokenConsidered);
        this.scale = scale;

        final int aTopOfBoard;
        final float tileWidth;
        app.board2.Tile[] result = new app.board2.Tile[7];
        if (bBlankTokenConsidered && bordered) {
            int baseline = BoardImageAnalyzer.findBaselineRow(srcbmp, insets);

            // The tile width is a fixed fraction of the screen width here.
            tileWidth = srcbmp.getWidth() * 0.069f;
            // On a 1080-wide screen the tile is 74.52 pixels and the top lies 65 pixels above the
            // baseline after truncation.
            aTopOfBoard = (int) (baseline - tileWidth * 0.884);
        } else {
            int rackBottom = findRackBottom(srcbmp, insets);
            tileWidth = tileWidth(srcbmp, insets, rackBottom);
            // The top is one tile width plus four scaled pixels above the rack bottom; scale 3 and
            // width 154 give bottom - 166.
            aTopOfBoard = (int) (rackBottom - (int) (this.scale * 4.0F) - tileWidth);
        }
        // Cleared before the workers start, since a failing worker adds to this list.
        unknownTiles.clear();

        // Set before the workers start, since they lower it for blank or failed slots.
        expectedTiles = 5;

        ArrayList[] tileList = new ArrayList[7];
        Bitmap[] tileBmps = new Bitmap[7];
        // Filenames restart at 0 for each scan.
        unknownCount = 0;

        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        try {
            for (int i = 0; i < 7; i++) {
                Runnable worker = new BoardRunnable(this, srcbmp, i, insets, tileWidth, aTopOfBoard, tileBmps, letters, tileList, result);
                executor.submit(worker);
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            // This will complete submitted tasks, refuse further submissions and then exit
            executor.shutdown();
        }

        try {
            // Waits until all seven tasks finish, so every tileList and tileBmps entry is filled
            // before scoring reads them.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait ends the scan with the interrupt status restored.
            Thread.currentThread().interrupt();
            throw e;
        }

        // Starts at scoreWord's rejection value, so a combination with too few slots can never
        // become the best tile.
        int score = 20000;
        ColorTile bestTile = null;
        for (int i = 0; i < 7; i++) {
            List tl = tileList[i];

            // Ascending order also makes the later color search take the lowest-scoring near
            // candidate in each slot.
            Collections.sort(tl, new TileComparator());

            // Treat a "blank" candidate as though it doesn't exist
            if (tl.size() == 1 && ((ColorTile) tl.get(0)).getLetter() == ' ')
                continue;

            // Select the best candidate by its combined score over all slots.
            for (int j = 0; j < tl.size(); j++) {
                ColorTile candidate = (ColorTile) tl.get(j);
                // Candidates already counted in an earlier seed's combination are not tried as
                // seeds.
                if (candidate.isUsed())
                    continue;

                candidate.markUsed();
                int thisScore = scoreWord(candidate, tileList, i + 1, expectedTiles);
                // Strict comparison keeps the earliest seed on ties.
                if (thisScore < score) {
                    score = thisScore;
                    bestTile = candidate;
                }
            }
        }

        if (bestTile != null) {
            // If we found at least one tile, then select the best fitting candidates everywhere else
            final int red = bestTile.getX();
            final int green = bestTile.getY();
            final int blue = bestTile.getZ();

            for (int i = 0; i < 7; i++) {
                // Slots set by extractTile's catch keep their '?'.
                if (result[i] != null)
                    continue;

                app.board2.Tile t = new app.board2.Tile();

                List tl = tileList[i];

                // If there is just one entry, and it is a " ", then use it as is
                if (tl.size() == 1 && ((ColorTile) tl.get(0)).getLetter() == ' ') {
                    t.letter = ' ';
                    result[i] = t;
                    continue;
                }
                // An empty list means no color region passed the size limit or every region lacked
                // black pixels.
                if (tl.size() == 0) {
                    t.letter = '.';
                    result[i] = t;
                    continue;
                }

                boolean found = false;
                for (int j = 0; j < tl.size(); j++) {
                    ColorTile candidate = (ColorTile) tl.get(j);

                    // Scan through the candidates, looking for a letter that matches the color of the best letter.
                    if (candidate.isNear(red, green, blue)) {
                        found = true;
                        t.letter = candidate.getLetter();

                        // Workers have finished by now, so unknownCount is advanced here without a
                        // lock; unlike the catch path, the candidate's densities are saved.
                        if (t.letter == '?') {
                            // Save the image for examination
                            String filename = Integer.toString(unknownCount) + "URackTile.png";
                            BitmapUtils.savePng(context, filename, tileBmps[i]);
                            unknownCount++;

                            // Scale the tile bitmap to a standard size for the edge contrast check.
                            Bitmap checkImage = BitmapUtils.scaleBitmap(tileBmps[i], 32, 32);
                            boolean triptych = !BoardImageAnalyzer.hasTopEdgeContrast(checkImage);

                            int[] pixelValues = candidate.getPixels();
                            UnknownTile unknown = new UnknownTile(filename, 0, i, false, triptych, false, pixelValues);
                            unknownTiles.add(unknown);
                            checkImage.recycle();
                        }
                        break;
                    }
                }
                // A slot with no candidate near the best color is treated as empty, which
                // recognition may re-check.
                if (!found)
                    t.letter = '.';

                result[i] = t;
            }

            // The single pass lets break skip recognition without skipping recycling.
            do {
                // Text recognition always runs when the OCR test class is present;
                // otherwise remote config decides.
                final String testClassName = "com.sytetor.zenrador.wwf.WWF3OCRTestBase";
                Class<?> testClass = null;
                try {
                    testClass = Class.forName(testClassName);
                } catch (Exception ex) {
                    final FirebaseRemoteConfig cfg = FirebaseRemoteConfig.getInstance();
                    // When the test class is absent and this flag is false, recognition is
                    // skipped.
                    if (!cfg.getBoolean("use_firebase_ml_android"))
                        break;
                }

                recognizeUnknownTiles(result, tileBmps, red, green, blue);
            } while (false);
        } else {
            // No best tile means every slot was blank or every combination was rejected; the rack
            // comes back as seven default tiles.
            for (int i = 0; i < 7; i++) {
                result[i] = new app.board2.Tile();
            }
        }

        // Recycling comes last because recognition reads tileBmps; the crops it uses are separate
        // bitmaps it recycles itself.
        recycleTileBitmaps(tileList, tileBmps);
        return result;
    }

    /** Recycles the candidate tiles and the slot bitmaps. */
    private void recycleTileBitmaps(ArrayList[] tileList, Bitmap[] tileBmps) {
        for (ArrayList tiles : tileList) {
            for (Object object : tiles) {
                ColorTile tile = (ColorTile) object;
                tile.recycleBitmap();
            }
        }
        for (Bitmap bmp : tileBmps) {
            bmp.recycle();
        }
    }
}
