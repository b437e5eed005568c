package app.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.board2.Tile;

import java.util.function.BiFunction;

/** Draws screenshots for the reader tests: tiles with letters in one font of this machine. */
public class Shots {
    public static final Typeface FONT = Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");

    public final Bitmap bm;
    public final Canvas c;
    private final Paint p = new Paint();

    public Shots(int w, int h, int background) {
        bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        c = new Canvas(bm);
        c.drawColor(background);
        p.setTypeface(FONT);
        p.setAntiAlias(true);
    }

    public Shots rect(float l, float t, float r, float b, int color) {
        p.setColor(color);
        c.drawRect(l, t, r, b, p);
        return this;
    }

    /** A square tile of side s at (x, y) with the letter's box centred on it, 0.55 of s high. */
    public Shots tile(float x, float y, float s, int color, char letter, int ink) {
        rect(x, y, x + s, y + s, color);
        if (letter == ' ') return this;
        p.setColor(ink);
        String t = String.valueOf(letter);
        Rect r = new Rect();
        p.setTextSize(100);
        p.getTextBounds(t, 0, 1, r);
        p.setTextSize(55f * s / r.height());
        p.getTextBounds(t, 0, 1, r);
        c.drawText(t, x + (s - r.width()) / 2f - r.left, y + (s - r.height()) / 2f - r.top, p);
        return this;
    }

    /** The G0 board app.board reads: cream tiles (grey squares where letter gives ' ') on a grid in a white frame, the rack below. */
    public static Shots gridInWhiteFrame(BiFunction<Integer, Integer, Character> letter, String rack) {
        int cream = Color.rgb(240, 200, 100);
        Shots s = new Shots(540, 960, Color.rgb(60, 60, 60)).rect(10, 120, 530, 651, Color.WHITE)
                .rect(0, 700, 540, 960, Color.rgb(170, 170, 170));
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++)
                s.tile(30 + 32 * c, 146 + 32 * r, 31, letter.apply(r, c) == ' ' ? Color.rgb(235, 235, 235) : cream, letter.apply(r, c), Color.BLACK);
        for (int i = 0; i < 7; i++) s.tile((int) (516 / 7f * i + 3 * i + 2), 873, 77, cream, rack.charAt(i), Color.BLACK);
        return s;
    }

    public ScreenInsets insets() {
        ScreenInsets i = new ScreenInsets();
        i.setRightInset(bm.getWidth());
        i.setBottomInset(bm.getHeight());
        return i;
    }

    /** Board rows joined by '/', then '|' and the rack. */
    public static String text(AbstractSolver s) {
        StringBuilder b = new StringBuilder();
        for (Tile[] row : s.getBoard()) {
            for (Tile t : row) b.append(t.letter);
            b.append('/');
        }
        b.append('|');
        for (Tile t : s.getRack()) b.append(t.letter);
        return b.toString();
    }
}
