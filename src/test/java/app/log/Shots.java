package app.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.board2.Tile;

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

    /** A square tile of side s at (x, y) with the letter's box centred on it, 0.6 of s high. */
    public Shots tile(float x, float y, float s, int color, char letter, int ink) {
        rect(x, y, x + s, y + s, color);
        if (letter == ' ') return this;
        p.setColor(ink);
        p.setTextSize(100);
        Rect r = new Rect();
        p.getTextBounds("H", 0, 1, r);
        p.setTextSize(60f * s / r.height());
        String t = String.valueOf(letter);
        p.getTextBounds(t, 0, 1, r);
        c.drawText(t, x + (s - r.width()) / 2f - r.left, y + (s - r.height()) / 2f - r.top, p);
        return this;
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
