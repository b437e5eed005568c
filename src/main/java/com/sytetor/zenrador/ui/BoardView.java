/*
 * Lays out a square grid of LetterTileView cells and keeps board-wide state in step with them.
 * applyBoardLayout rebuilds the grid only when the size changes, but it always reapplies bonuses
 * and scoring. setLetters, setWord and setPreviewWord write into cells, and getLetters copies them
 * out. Every tile shares the one zoomMatrix and displayRect, which updateMatrix rewrites in place
 * after each layout and zoom change. A tracker or DragArea given before or after the tiles exist
 * reaches every tile.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytetor.zenrador.common.Word;
import com.sytetor.zenrador.ui.dragdrop.DragArea;

import app.board2.BoardType;
import app.board2.Tile;
import app.scoring.GameType;
import app.scoring.ScoreCalculator;
import dictionary.WordDictionary.DictionaryType;

/**
 * The square board: one active LetterTileView per cell, tiles[row][col]. A drop on a tile zooms the
 * board in around it; the zoom is shared with the tiles as a matrix in DragArea coordinates, so
 * drops are hit-tested where the tiles are drawn. A touch that starts no tile drag (an empty cell)
 * zooms back out, so every cell is in reach again.
 */
public class BoardView extends ViewGroup {
    /**
     * Scale applied on a drop. The board only ever sits at 1 or at this value.
     */
    private static final float ZOOM = 2.0f;

    /**
     * Starts with length 0, so the loops do nothing and measuring yields zero-size cells until
     * applyBoardLayout sets a size.
     */
    private LetterTileView[][] tiles = new LetterTileView[0][0];
    /**
     * Kept so that tiles built later by applyBoardLayout get the same tracker and DragArea. Both
     * are null until set.
     */
    private SparseArray<LetterTileView> tracker;
    private DragArea dragArea;
    /**
     * One instance handed to every tile, and only ever changed in place by updateMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private GameType game;
    private DictionaryType dictionary;
    private BoardType boardType;
    private boolean onlyClassicBoard;

    /**
     * Called by the tiles with a window position. It zooms only from scale 1, so a second drop
     * while zoomed keeps the first pivot. The pivot is the point relative to the view: with the
     * view at window (100, 300), a drop at (250, 420) gives pivot (150, 120), which stays put
     * while the board doubles around it.
     */
    private final PointCallback zoomListener = new PointCallback() {
        @Override
        public void onPosition(float x, float y) {
            if (getScaleX() == 1.0f) {
                int[] location = new int[2];
                getLocationInWindow(location);
                setPivotX(x - location[0]);
                setPivotY(y - location[1]);
                setScaleX(ZOOM);
                setScaleY(ZOOM);
                updateMatrix();
            }
        }
    };

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLetterTracker(SparseArray<LetterTileView> tracker) {
        this.tracker = tracker;
        // This reaches only the tiles that already exist. Tiles built later get it in
        // applyBoardLayout.
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.setDragLetterTracker(tracker);
            }
        }
    }

    public void setupDragArea(DragArea dragArea) {
        this.dragArea = dragArea;
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.setDragArea(dragArea);
            }
        }
    }

    /**
     * Keeps the tiles and their letters when the size stays; a new size starts an empty board.
     */
    public void applyBoardLayout(GameType game, DictionaryType dictionary, BoardType boardType, boolean onlyClassicBoard) {
        this.game = game;
        this.dictionary = dictionary;
        this.boardType = boardType;
        this.onlyClassicBoard = onlyClassicBoard;
        int size = boardType.getBoardSize();
        // The first call always rebuilds, because tiles starts with length 0.
        if (tiles.length != size) {
            for (LetterTileView[] row : tiles) {
                for (LetterTileView tile : row) {
                    // Old tiles end any drag and leave the tracker before removal, so no drag
                    // state points at a view that has left the board.
                    tile.cancelDrag();
                    if (tracker != null) {
                        tile.removeFromTracker();
                    }
                }
            }
            removeAllViews();
            tiles = new LetterTileView[size][size];
            for (int r = 0; r < size; r++) {
                for (int c = 0; c < size; c++) {
                    LetterTileView tile = new LetterTileView(getContext(), new Tile(), true, false);
                    // These are shared objects, not copies, so one updateMatrix reaches every tile
                    // at once.
                    tile.setMatrix(zoomMatrix);
                    tile.setDisplayRect(displayRect);
                    tile.setZoomListener(zoomListener);
                    if (tracker != null) {
                        tile.setDragLetterTracker(tracker);
                    }
                    if (dragArea != null) {
                        tile.setDragArea(dragArea);
                    }
                    tiles[r][c] = tile;
                    addView(tile);
                }
            }
        }
        // This runs whether or not the tiles were rebuilt, so kept letters get the new board
        // type's bonuses and the new game and dictionary scoring.
        ScoreCalculator calculator = new ScoreCalculator(getContext());
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                tiles[r][c].setBonusValue(calculator.bonusAt(r, c, boardType));
                tiles[r][c].setLetter(tiles[r][c].getLetter());
                tiles[r][c].setScoring(game, dictionary);
            }
        }
    }

    public void setLetters(Tile[][] letters, GameType game, DictionaryType dictionary, BoardType boardType, boolean onlyClassicBoard) {
        // Any change of game, dictionary, board type or the classic-only flag lays out the board
        // again before letters are written.
        if (game != this.game || dictionary != this.dictionary || boardType != this.boardType || onlyClassicBoard != this.onlyClassicBoard) {
            applyBoardLayout(game, dictionary, boardType, onlyClassicBoard);
        }
        // Both bounds apply: a smaller array fills only the top-left, and a larger one is clipped
        // to the board. Each letter is copied into a new Tile.
        for (int r = 0; r < tiles.length && r < letters.length; r++) {
            for (int c = 0; c < tiles.length && c < letters[r].length; c++) {
                tiles[r][c].setLetter(new Tile(letters[r][c]));
            }
        }
    }

    public Tile[][] getLetters() {
        Tile[][] letters = new Tile[tiles.length][tiles.length];
        for (int r = 0; r < tiles.length; r++) {
            for (int c = 0; c < tiles.length; c++) {
                letters[r][c] = new Tile(tiles[r][c].getLetter());
                // The copy carries its grid position: the tile at row 2, column 5 comes back with
                // row 2 and col 5 set.
                letters[r][c].row = r;
                letters[r][c].col = c;
            }
        }
        return letters;
    }

    public void clearLetters() {
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.clearLetter();
            }
        }
    }

    public void resetZoom() {
        setScaleX(1.0f);
        setScaleY(1.0f);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is reached only when no tile took the touch. While zoomed, a press resets the zoom
        // and consumes the gesture; otherwise false lets the event pass on.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getScaleX() != 1.0f) {
            resetZoom();
            return true;
        }
        return false;
    }

    public void refreshTiles() {
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.resetPreview();
            }
        }
    }

    public void detachTiles() {
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.release();
            }
        }
    }

    public void setDragAndDroppable(boolean dragAndDroppable) {
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.setDragAndDroppable(dragAndDroppable);
            }
        }
    }

    public void setPreviewWord(Word word) {
        for (int i = 0; i < word.text.length(); i++) {
            LetterTileView tile = cell(word, i);
            if (tile != null) {
                tile.setPreviewLetter(new Tile(word.text.charAt(i), word.getTiles().contains(i)));
            }
        }
    }

    /**
     * Fills only the empty cells the word covers; cells already holding a letter keep it.
     */
    public void setWord(Word word) {
        for (int i = 0; i < word.text.length(); i++) {
            LetterTileView tile = cell(word, i);
            if (tile != null && tile.getLetter().isEmpty()) {
                // The letter is stored upper-cased here, while setPreviewWord keeps the word's own
                // case.
                tile.setLetter(new Tile(Character.toUpperCase(word.text.charAt(i)), word.getTiles().contains(i)));
            }
        }
    }

    /**
     * True where the previewed word takes a letter from the rack.
     */
    public boolean isTileLocked(int x, int y) {
        // x is the column and y the row, as in tiles[y][x]. An index at or past the board size
        // counts as not locked.
        return y < tiles.length && x < tiles.length && tiles[y][x].hasPreview();
    }

    public void clearEvaluateMode() {
        for (LetterTileView[] row : tiles) {
            for (LetterTileView tile : row) {
                tile.setEvaluateMode(false);
            }
        }
    }

    public void evaluateRow(int row) {
        for (LetterTileView tile : tiles[row]) {
            tile.setEvaluateMode(true);
        }
    }

    public void evaluateColumn(int column) {
        for (LetterTileView[] row : tiles) {
            row[column].setEvaluateMode(true);
        }
    }

    /**
     * The word starts at column startCol, row startRow; a word found on the rotated
     * board (vertical) runs down.
     */
    private LetterTileView cell(Word word, int i) {
        // A horizontal word starting at row 7, column 3 puts its third letter (i = 2) at row 7,
        // column 5; a vertical one puts it at row 9, column 3. A cell past the edge gives null and
        // is skipped.
        int col = word.startCol + (word.vertical ? 0 : i);
        int row = word.startRow + (word.vertical ? i : 0);
        return (row < tiles.length && col < tiles.length) ? tiles[row][col] : null;
    }

    /**
     * The view's own zoom, expressed in DragArea coordinates, and its visible area there.
     */
    private void updateMatrix() {
        // The view's own unscaled size, since getWidth and getHeight ignore the scale.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        // Without a DragArea, or while detached, the rect stays at the origin.
        if (dragArea != null && getParent() != null) {
            dragArea.offsetDescendantRectToMyCoords(this, bounds);
        }
        // The pivot is shifted into DragArea coordinates so the matrix matches the view's scale
        // there. With the board at (0, 200), pivot (150, 120) and zoom 2, the point (150, 320)
        // stays fixed and (160, 320) goes to (170, 320).
        zoomMatrix.setScale(getScaleX(), getScaleY(), bounds.left + getPivotX(), bounds.top + getPivotY());
        displayRect.set(bounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unspecified height, as in a vertical scroll, lets the width set the side, and an
        // unspecified width lets the height set it. Otherwise the smaller of the two keeps the
        // board square.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
        // Cells are whole pixels: a 1000-pixel side on a 15-cell board gives 66-pixel cells and
        // leaves 10 pixels unused at the right and bottom.
        int cell = tiles.length == 0 ? 0 : side / tiles.length;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cell size comes from the width actually given, not from the measured side.
        int cell = tiles.length == 0 ? 0 : (r - l) / tiles.length;
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles.length; col++) {
                tiles[row][col].layout(col * cell, row * cell, (col + 1) * cell, (row + 1) * cell);
            }
        }
        // Layout can move the board within the DragArea, so the matrix and the rect are rebuilt
        // after every pass.
        updateMatrix();
    }
}
