package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Color;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.core.AdNetwork;
import app.platform.PackageInfos;
import app.scoring.GameType;

/** Each reader SolverFactory returns reads a drawn screenshot and fails on a picture without a board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolverFactoryTest {
    static final String RACK = "RACKING";
    final Context ctx = RuntimeEnvironment.getApplication();

    /** The alphabet on rows 3, 5, 7 of an n-square board, columns 1 to n-2; the rest is empty. */
    static char at(int n, int r, int c) {
        int i = (r - 3) / 2 * (n - 2) + c - 1;
        return r >= 3 && r % 2 == 1 && c >= 1 && c <= n - 2 && i < 26 ? (char) ('A' + i) : ' ';
    }

    /** Board rows joined by '/', then '|' and the rack. */
    static String expected(int n) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) b.append(at(n, r, c));
            b.append('/');
        }
        return b.append('|').append(RACK).toString();
    }

    /** Reads the shot with the reader SolverFactory picks for game, variant and network ordinals. */
    AbstractSolver read(int game, int variant, int network, Shots s) throws Exception {
        for (Method m : SolverFactory.class.getMethods()) {
            if (!m.getName().equals("createSolver")) continue;
            Object v = m.getParameterTypes()[2].getEnumConstants()[variant];
            AbstractSolver solver = (AbstractSolver) m.invoke(null, ctx, GameType.values()[game], v, AdNetwork.values()[network]);
            solver.parseImage(s.bm, s.insets());
            return solver;
        }
        return null;
    }

    /** G15: board.recognition.BoardReader. */
    @Test
    public void squareBoardOnWhite() throws Exception {
        int blue = Color.rgb(50, 100, 170), grey = Color.rgb(200, 200, 200);
        Shots s = new Shots(540, 960, Color.WHITE).rect(20, 150, 520, 650, grey).rect(0, 780, 540, 840, grey);
        float cell = 500 / 15f;
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                if (at(15, r, c) != ' ') s.tile(21 + c * cell, 151 + r * cell, cell - 2, blue, at(15, r, c), Color.WHITE);
        for (int i = 0; i < 7; i++) s.tile(30 + i * 64, 720, 60, blue, RACK.charAt(i), Color.WHITE);
        assertEquals(expected(15), Shots.text(read(15, 0, 0, s)));
    }

    /** G1 and G2: talvora.RackSolver. */
    @Test
    public void gridLinesOnBand() throws Exception {
        int band = Color.rgb(50, 60, 70), cream = Color.rgb(245, 235, 210), ink = Color.rgb(30, 30, 30);
        Shots s = new Shots(540, 960, Color.WHITE).rect(0, 150, 540, 960, band).rect(15, 150, 525, 660, Color.BLACK);
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                s.tile(16 + 34 * c, 151 + 34 * r, 32, at(15, r, c) == ' ' ? band : cream, at(15, r, c), ink);
        for (int i = 0; i < 7; i++) s.tile(20 + i * 71, 680, 69, cream, RACK.charAt(i), ink);
        assertEquals(expected(15), Shots.text(read(1, 0, 0, s)));
    }

    /** The variant-0 game app installed at version 7.x. */
    @Implements(PackageInfos.class)
    public static class Version7 {
        @Implementation
        public static String getVersionName(Context context, String packageName) { return "7.1"; }
    }

    /** G0, variant 0 with its game app at 7.x: solbeto.ScreenReader. */
    @Test
    @Config(instrumentedPackages = "app.platform", shadows = Version7.class)
    public void lightBoardAboveBlueRack() throws Exception {
        int dark = Color.rgb(60, 60, 60), light = Color.rgb(225, 225, 230), orange = Color.rgb(240, 170, 50);
        Shots s = new Shots(540, 960, dark).rect(30, 100, 510, 580, light)
                .rect(0, 701, 540, 702, Color.WHITE).rect(0, 702, 540, 960, Color.rgb(30, 60, 160));
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                if (at(15, r, c) != ' ') s.tile(30 + c * 32, 100 + r * 32, 32, orange, at(15, r, c), Color.BLACK);
        for (int i = 0; i < 7; i++) s.tile(77 * i + 2, 720, 73, orange, RACK.charAt(i), Color.BLACK);
        assertEquals(expected(15), Shots.text(read(0, 0, 0, s)));
    }

    /** G0, variant 3: recognition.ScreenshotRecognizer, always an 11-square board. */
    @Test
    public void elevenSquareOnBand() throws Exception {
        int tile = Color.rgb(240, 200, 100), band = Color.rgb(213, 225, 235);
        Shots s = new Shots(540, 960, Color.rgb(20, 20, 20)).rect(27, 215, 513, 700, Color.rgb(150, 150, 160))
                .rect(27, 700, 513, 960, band);
        for (int r = 0; r < 11; r++)
            for (int c = 0; c < 11; c++)
                if (at(11, r, c) != ' ') s.tile(28 + c * 44, 215 + r * 44, 44, tile, at(11, r, c), Color.BLACK);
        for (int i = 0; i < 7; i++) s.tile(28 + 69 * i, 888, 67, tile, RACK.charAt(i), Color.BLACK);
        assertEquals(expected(11), Shots.text(read(0, 3, 0, s)));
    }

    /** G0, variant 1, second ad network: app.vision.BoardReader. */
    @Test
    public void framedBoardOnLightBlue() throws Exception {
        int tile = Color.rgb(240, 200, 100);
        Shots s = new Shots(540, 960, Color.rgb(213, 225, 235)).rect(0, 861, 540, 960, Color.rgb(100, 100, 100))
                .rect(30, 200, 510, 681, Color.rgb(60, 60, 60)).rect(31, 201, 509, 680, Color.rgb(180, 190, 200));
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                if (at(15, r, c) != ' ') s.tile(30 + c * 32, 200 + r * 32, 32, tile, at(15, r, c), Color.BLACK);
        for (int i = 0; i < 7; i++) s.tile((int) (526 / 7f * i + 2 * i + 1), 865, 75, tile, RACK.charAt(i), Color.BLACK);
        assertEquals(expected(15), Shots.text(read(0, 1, 1, s)));
    }

    /** G0, variant 2 with the legacy preference: app.scan.BoardScanner. */
    @Test
    public void greyGridAboveBand() throws Exception {
        ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putBoolean("wwf_legacy_algorithm", true).commit();
        int cream = Color.rgb(240, 200, 100), grey = Color.rgb(170, 170, 170);
        Shots s = new Shots(540, 960, Color.WHITE).rect(0, 701, 540, 761, Color.rgb(220, 220, 220)).rect(0, 781, 540, 960, grey);
        float cell = 484 / 15f;
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++) {
                s.rect(30 + 32 * c, 150 + 32 * r, 61 + 32 * c, 181 + 32 * r, Color.rgb(235, 235, 235));
                if (at(15, r, c) != ' ') s.tile(28 + c * cell, 146 + r * cell, 32, cream, at(15, r, c), Color.BLACK);
            }
        for (int i = 0; i < 7; i++) s.tile((int) (516 / 7f * i + 3 * i + 2), 876, 77, cream, RACK.charAt(i), Color.BLACK);
        assertEquals(expected(15), Shots.text(read(0, 2, 0, s)));
    }

    /** G14: app.quanodex.ScreenScanner. */
    @Test
    public void borderedBoardInWhiteFrame() throws Exception {
        int tan = Color.rgb(240, 210, 100);
        Shots s = new Shots(540, 960, Color.rgb(40, 40, 40)).rect(10, 100, 530, 760, Color.WHITE)
                .rect(30, 150, 510, 630, Color.rgb(200, 150, 100)).rect(32, 152, 508, 628, Color.WHITE);
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++) {
                s.rect(32 + 32 * c, 152 + 32 * r, 62 + 32 * c, 182 + 32 * r, Color.rgb(230, 235, 240));
                if (at(15, r, c) != ' ') s.tile(30 + 32 * c, 150 + 32 * r, 32, tan, at(15, r, c), Color.BLACK);
            }
        for (int i = 0; i < 7; i++) s.tile((int) (27.3 + 69.9 * i), 650, 66, tan, RACK.charAt(i), Color.BLACK);
        assertEquals(expected(15), Shots.text(read(14, 0, 0, s)));
    }

    /** G0 by default: app.board.BoardScanner. */
    @Test
    public void gridInWhiteFrame() throws Exception {
        assertEquals(expected(15), Shots.text(read(0, 1, 0, Shots.gridInWhiteFrame((r, c) -> at(15, r, c), RACK))));
    }

    /**
     * Every reader fails on a picture without a board (the import then falls back, as on any exception).
     * No reader's parts return a null board or rack, so none reaches its own SolverException: each walks
     * the pixels, with no bound, for an edge the picture lacks and leaves the image.
     */
    @Test
    @Config(instrumentedPackages = "app.platform", shadows = Version7.class)
    public void noBoardFails() {
        int[][] readers = {
                {15, 0, 0}, // board.recognition: findLeftEdge takes grey column 0 as the edge and moves it left to -1
                {1, 0, 0}, // talvora: TileImageUtils.isLandscape climbs column 0 for a step in blue past row 0
                {0, 0, 0}, // solbeto: BoardReader.findTopEdge climbs the right edge for a light pixel past row 0
                {0, 3, 0}, // recognition: BoardScanner.findTileBottom climbs for a blue pixel past row 0
                {0, 1, 1}, // app.vision: ImageFilters.hasThinMargin climbs column 0 through the red 16-179 band past row 0
                {14, 0, 0}, // app.quanodex: BoardScanner.findBoardLeft walks right for white past the last column
                {0, 1, 0}, // app.board: BoardImageAnalyzer.isBlankBoard (full-mode retry) climbs for brighter rows past row 0
                {0, 2, 0}}; // app.scan: TileColorUtils.hasBlueEdge climbs column 0 for a grey or cream pixel past row 0
        for (int[] g : readers) {
            if (g[1] == 2) ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putBoolean("wwf_legacy_algorithm", true).commit();
            assertThrows(IllegalArgumentException.class, () -> read(g[0], g[1], g[2], new Shots(540, 960, Color.GRAY)));
        }
    }
}
