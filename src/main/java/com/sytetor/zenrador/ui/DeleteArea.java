/*
 * Turns drops from a shared DragArea into tile deletions. setupDragArea registers the view with
 * its listener, and setDragLetterTracker supplies the id-to-tile map. On a drop, an active tile
 * found by id is flagged for delete and the board manager is set ready; the other handled codes
 * only toggle the selected state.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.ui.dragdrop.DragArea;

import app.view.Transformer;
import app.view.ViewState;

/**
 * Drop target that removes a board or rack tile: the source is marked for delete, so the end of
 * the drag does not restore it. It is selected while a tile hovers over it.
 */
public class DeleteArea extends TextView {
    /**
     * Map from drag id to tile, shared with the tiles. It must be set before a drop arrives,
     * because code 3 reads it without a null check.
     */
    private SparseArray<LetterTileView> tracker;

    private final Transformer dropListener = new Transformer() {
        @Override
        public Matrix createMatrix() {
            return new Matrix();
        }

        @Override
        public void apply(View view, ViewState state) {
            // Codes not listed here leave the selected state as it is.
            switch (state.getCode()) {
                case 5:
                    setSelected(true);
                    break;
                case 3:
                    // getInt gives 0 when the extras hold no id, so such a drop only finds a tile
                    // if one is tracked under 0.
                    LetterTileView source = tracker.get(state.getExtras().getInt("id"));
                    if (source != null && source.isActive()) {
                        source.setDelete(true);
                        ((ZenraDorFreeApplication) getContext().getApplicationContext()).getBoardManager().setReady(true);
                    }
                    setSelected(false);
                    break;
                case 4:
                case 6:
                    setSelected(false);
                    break;
            }
        }
    };

    public DeleteArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLetterTracker(SparseArray<LetterTileView> tracker) {
        this.tracker = tracker;
    }

    public void setupDragArea(DragArea dragArea) {
        dragArea.addDropTarget(this, dropListener);
    }
}
