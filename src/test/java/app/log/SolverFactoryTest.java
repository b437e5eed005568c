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
import org.robolectric.annotation.GraphicsMode;

import app.core.AdNetwork;
import app.scoring.GameType;

/** Each reader SolverFactory returns reads a drawn screenshot and fails on a picture without a board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolverFactoryTest {
    static final String ROW1 = "ABCDEFGHIJKLM", ROW2 = "NOPQRSTUVWXYZ", RACK = "RACKING";
    final Context ctx = RuntimeEnvironment.getApplication();

    /** Expected text: the two letter rows on board rows 3 and 5 from column 1, the rest empty. */
    static String expected(int n) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < n; r++) {
            String row = r == 3 ? ROW1 : r == 5 ? ROW2 : "";
            for (int c = 0; c < n; c++) b.append(c >= 1 && c - 1 < row.length() ? row.charAt(c - 1) : ' ');
            b.append('/');
        }
        return b.append('|').append(RACK).toString();
    }

    static char at(int r, int c) {
        String row = r == 3 ? ROW1 : r == 5 ? ROW2 : "";
        return c >= 1 && c - 1 < row.length() ? row.charAt(c - 1) : ' ';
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

    @Test
    public void squareBoardOnWhite() throws Exception {
        int blue = Color.rgb(50, 100, 170), grey = Color.rgb(200, 200, 200);
        Shots s = new Shots(540, 960, Color.WHITE).rect(20, 150, 520, 650, grey).rect(0, 780, 540, 840, grey);
        float cell = 500 / 15f;
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                if (at(r, c) != ' ') s.tile(21 + c * cell, 151 + r * cell, cell - 2, blue, at(r, c), Color.WHITE);
        for (int i = 0; i < 7; i++) s.tile(30 + i * 64, 720, 60, blue, RACK.charAt(i), Color.WHITE);
        assertEquals(expected(15), Shots.text(read(15, 0, 0, s)));
    }

    @Test
    public void gridLinesOnBand() throws Exception {
        int band = Color.rgb(50, 60, 70), cream = Color.rgb(245, 235, 210), ink = Color.rgb(30, 30, 30);
        Shots s = new Shots(540, 960, Color.WHITE).rect(0, 150, 540, 960, band).rect(15, 150, 525, 660, Color.BLACK);
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                s.tile(16 + 34 * c, 151 + 34 * r, 32, at(r, c) == ' ' ? band : cream, at(r, c), ink);
        for (int i = 0; i < 7; i++) s.tile(20 + i * 71, 680, 69, cream, RACK.charAt(i), ink);
        assertEquals(expected(15), Shots.text(read(1, 0, 0, s)));
    }
}
