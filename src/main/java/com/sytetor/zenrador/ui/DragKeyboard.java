/*
 * Builds a palette of tiles, one per letter of the rules' alphabet plus a blank, and lays them out
 * as square cells in three rows. The tracker and drag area may be set before or after setLanguage:
 * each setter stores its value and pushes it to the current tiles, and setLanguage pushes the
 * stored values to every tile it creates. Changing the language first resets the old tiles, then
 * replaces them.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sytetor.zenrador.ui.dragdrop.DragArea;

import java.util.ArrayList;

import app.board2.Tile;
import app.scoring.GameType;
import app.scoring.LanguageProvider;
import dictionary.WordDictionary.DictionaryType;

/**
 * The letter palette: one inactive tile per letter of the selected game's alphabet and a blank,
 * in three rows. Dragging from it copies the letter; it takes no drops.
 */
public class DragKeyboard extends ViewGroup {
    /**
     * The row count is fixed; the column count and cell size follow from it and from the tile
     * count.
     */
    private static final int ROWS = 3;

    /**
     * List order is layout order, filled row by row, with the blank always last.
     */
    private final ArrayList<LetterTileView> tiles = new ArrayList<>();
    private SparseArray<LetterTileView> tracker;
    private DragArea dragArea;

    public DragKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLanguage(GameType game, DictionaryType dictionary) {
        // The old tiles must drop any drag and leave the tracker while they are still children;
        // removing them first would leave stale entries in the shared tracker.
        reset();
        removeAllViews();
        tiles.clear();
        for (char letter : LanguageProvider.createRules(getContext()).getLetters()) {
            tiles.add(new LetterTileView(getContext(), new Tile(letter, false), false, false));
        }
        // The '.' tile with the blank flag set stands for the blank tile.
        tiles.add(new LetterTileView(getContext(), new Tile('.', true), false, false));
        for (LetterTileView tile : tiles) {
            tile.setScoring(game, dictionary);
            if (tracker != null) {
                tile.setDragLetterTracker(tracker);
            }
            if (dragArea != null) {
                tile.setDragArea(dragArea);
            }
            addView(tile);
        }
    }

    public void setDragLetterTracker(SparseArray<LetterTileView> tracker) {
        this.tracker = tracker;
        for (LetterTileView tile : tiles) {
            tile.setDragLetterTracker(tracker);
        }
    }

    public void setupDragArea(DragArea dragArea) {
        this.dragArea = dragArea;
        for (LetterTileView tile : tiles) {
            tile.setDragArea(dragArea);
        }
    }

    public void setDragAndDroppable(boolean dragAndDroppable) {
        for (LetterTileView tile : tiles) {
            tile.setDragAndDroppable(dragAndDroppable);
        }
    }

    public void reset() {
        for (LetterTileView tile : tiles) {
            tile.cancelDrag();
            if (tracker != null) {
                tile.removeFromTracker();
            }
            tile.release();
        }
    }

    /**
     * Rounds up, so every tile fits within three rows. For example, 27 tiles give (27 + 2) / 3 = 9
     * columns. With no tiles the result is held at 1, so the width division never divides by zero.
     */
    private int columns() {
        return Math.max(1, (tiles.size() + ROWS - 1) / ROWS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // The cell is square and set by width alone. For example, a width of 540 with no padding
        // and 9 columns gives cells of 60, and a height of 180. Pixels lost to the integer
        // division stay empty at the right.
        int cell = width / columns();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cell * ROWS + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cell size is worked out again from the laid-out bounds. It matches onMeasure when
        // the given width was used as is.
        int cell = (r - l - getPaddingLeft() - getPaddingRight()) / columns();
        for (int i = 0; i < tiles.size(); i++) {
            // Row-major placement: with 9 columns, tile 10 goes to column 1 of row 1.
            int x = getPaddingLeft() + (i % columns()) * cell;
            int y = getPaddingTop() + (i / columns()) * cell;
            tiles.get(i).layout(x, y, x + cell, y + cell);
        }
    }
}
