/*
 * Displays a rack of seven LetterTileView slots in a row, each holding a Tile, where an empty slot
 * holds a new Tile(). Callers load tiles with setLetters, read them with getLetters, and take one
 * out with removeLetter. removeLetter also slides the remaining tiles left so no gaps stay between
 * them. The other public methods pass scoring, drag-and-drop settings, the shared drag tracker and
 * the drag area on to every slot.
 */
package com.sytetor.zenrador.ui;

import app.scoring.GameType;
import dictionary.WordDictionary.DictionaryType;
import app.board2.Tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytetor.zenrador.ui.dragdrop.DragArea;

public class RackView extends LinearLayout {
    /**
     * Fixed at seven slots; every loop in this class assumes that count.
     */
    private final LetterTileView[] tiles = new LetterTileView[7];

    private Context context;
    private SparseArray dragLetterTracker;

    public RackView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createTiles();
    }

    private void createTiles() {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int x = 0; x < 7; x++) {
            tiles[x] = new LetterTileView(context, new Tile(), true, true);
            addView(tiles[x], lp);
        }
    }

    public void clearTiles() {
        for (int x = 0; x < 7; x++) {
            tiles[x].setLetter(new Tile());
        }
    }

    public void refreshTiles() {
        for (int x = 0; x < 7; x++) {
            tiles[x].release();
        }
    }

    public void removeLetter(final Tile letter) {
        for (int x = 0; x < 7; x++) {
            // Any blank on the rack matches a blank argument whatever letter either stands for;
            // only the first match is cleared.
            if ((tiles[x].getLetter().blank && letter.blank) || tiles[x].getLetter().equals(letter)) {
                tiles[x].setLetter(new Tile());
                break;
            }
        }

        // Reorder the tiles to the left to fix gaps
        for (int x = 0; x < 7; x++) {
            if (tiles[x].getLetter().isEmpty()) {
                for (int y = x; y < 7; y++) {
                    if (!tiles[y].getLetter().isEmpty()) {
                        tiles[x].setLetter(tiles[y].getLetter());
                        tiles[y].setLetter(new Tile());
                        break;
                    }
                }
            }
        }
    }

    public void setLetters(final Tile[] letters) {
        // Copies only as many tiles as given; slots past letters.length keep their old tiles, and
        // more than seven tiles throws.
        for (int x = 0; x < letters.length; x++) {
            tiles[x].setLetter(letters[x]);
        }
    }

    public Tile[] getLetters() {
        Tile[] letters = new Tile[7];
        for (int x = 0; x < 7; x++) {
            letters[x] = tiles[x].getLetter();
        }
        return letters;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        desiredWidth = desiredWidth - (getPaddingLeft() + getPaddingRight());

        // Each slot is a square one seventh of the inner width; a 700 px width with no padding
        // gives 100 px tiles and a 100 px tall rack.
        int desiredSize = desiredWidth / 7;
        int desiredHeight = desiredSize + getPaddingTop() + getPaddingBottom();

        int count = getChildCount();
        int measureSpec = MeasureSpec.makeMeasureSpec(desiredSize, MeasureSpec.EXACTLY);
        for (int x = 0; x < count; x++) {
            getChildAt(x).measure(measureSpec, measureSpec);
        }
        setMeasuredDimension(desiredWidth + getPaddingLeft() + getPaddingRight(), desiredHeight);
    }

    public void applyGameSettings(final GameType gameType, final DictionaryType dictionary) {
        for (int x = 0; x < 7; x++) {
            tiles[x].setScoring(gameType, dictionary);
        }
    }

    public void setDragAndDroppable(boolean allow) {
        for (int x = 0; x < 7; x++) {
            tiles[x].setDragAndDroppable(allow);
        }
    }

    /**
     * The same SparseArray is handed to every slot, so all slots share one tracker.
     */
    public void setDragLetterTracker(final SparseArray<LetterTileView> dragLetterTracker) {
        this.dragLetterTracker = dragLetterTracker;
        for (int x = 0; x < 7; x++) {
            tiles[x].setDragLetterTracker(this.dragLetterTracker);
        }
    }

    public void setupDragArea(DragArea dragArea) {
        for (int x=0; x<7; x++) {
            tiles[x].setDragArea(dragArea);
        }
    }
}
