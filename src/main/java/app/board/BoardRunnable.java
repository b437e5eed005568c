/*
 * Packages the arguments of one RackScanner.extractTile call so it can be handed to anything that
 * takes a Runnable. The constructor stores each argument unchanged in a public final field, and
 * run() passes them back in the same order; the arrays and lists are shared by reference, so any
 * writes extractTile makes to them are visible to whoever built this object.
 */
package app.board;

import app.board2.Tile;
import app.log.ScreenInsets;

import android.graphics.Bitmap;

import java.util.List;

public final class BoardRunnable
    implements Runnable
{
    public final RackScanner solver;
    public final Bitmap bitmap;
    public final int boardWidth;
    public final ScreenInsets layout;
    public final float scale;
    public final int count;
    public final Bitmap[] bitmaps;
    public final List words;
    public final List[] wordLists;
    public final Tile[] tiles;

    public BoardRunnable(RackScanner solver, Bitmap bitmap, int boardWidth, ScreenInsets layout,
        float scale, int count, Bitmap[] bitmaps, List words, List[] wordLists, Tile[] tiles)
    {
        this.solver = solver;
        this.bitmap = bitmap;
        this.boardWidth = boardWidth;
        this.layout = layout;
        this.scale = scale;
        this.count = count;
        this.bitmaps = bitmaps;
        this.words = words;
        this.wordLists = wordLists;
        this.tiles = tiles;
    }

    @Override
    public final void run()
    {
        RackScanner.extractTile(solver, bitmap, boardWidth, layout, scale, count, bitmaps, words,
            wordLists, tiles);
    }
}
