/*
 * Runs drag-and-drop sessions over its child views. Each drop target is registered with a
 * Transformer and receives integer event codes through Transformer.apply, wrapped in a ViewState
 * with the drag's Bundle and the touch position. startDrag notifies every target that a drag
 * begins, then continues only if onInterceptTouchEvent has recorded a finger that is still down.
 * While a drag is active the layout intercepts touches, so moves reach onTouchEvent, which
 * hit-tests each target and reports when the finger enters, stays over or leaves it. Lifting the
 * finger sends a drop to the targets under it and then ends the drag for all targets, while
 * dispatchDraw paints the drag image over the children at the finger.
 */
package com.sytetor.zenrador.ui.dragdrop;

import app.view.Overlay;
import app.view.Transformer;
import app.view.ViewState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DragArea extends FrameLayout {

    /**
     * Keyed by Transformer, with DropTarget values, so adding a target whose Transformer is
     * already present replaces the old entry.
     */
    private HashMap dropTargets;
    private float touchX;
    private float touchY;
    /**
     * dragging means a finger is down, as seen by onInterceptTouchEvent; active means a drag
     * session has started and not yet ended.
     */
    private boolean dragging;
    private boolean active;
    private Bundle data;
    private Overlay dragImage;

    private static class DropTarget {

        public View view;
        public Transformer listener;
        /**
         * Whether the touch was inside this target at the last move, used to tell entering apart
         * from staying.
         */
        private boolean hovering;

        public DropTarget(Transformer listener, View view) {
            this.listener = listener;
            this.view = view;
            this.hovering = false;
        }

        // Event code for the change in hover state; 0 means nothing to report
        public int transitionEvent(boolean hit) {
            // From outside, a hit gives 5; staying inside gives 2; leaving gives 6; staying
            // outside gives 0, which moveDrag does not send.
            int result;

            if (!this.hovering &&  hit) { result = 5; }
            else if ( this.hovering &&  hit) { result = 2; }
            else if ( this.hovering && !hit) { result = 6; }
            else                             { result = 0; }

            this.hovering = hit;
            return result;
        }

        /**
         * Clears the hover flag for the next drag and returns 3 when the release point is inside
         * the target, else 4.
         */
        public int resolveDrop(boolean hit) {
            this.hovering = false;
            if (hit) { return 3; }
            else     { return 4; }
        }

    }

    public DragArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sends code 4 to every registered target, hovered or not, and ends the session so
     * dispatchDraw stops drawing the image.
     */
    private void cancelDrag() {
        ViewState state = new ViewState(this.data, 4, 0, 0);
        Iterator listeners = this.dropTargets.values().iterator();

        while (listeners.hasNext()) {
            DropTarget listener = (DropTarget) listeners.next();
            listener.listener.apply(listener.view, state);
        }

        this.active = false;
        this.invalidate();
    }

    private void drop() {
        // All targets are resolved first, which clears every hover flag, and only afterwards are
        // the hit targets sent code 3 with the release point, so no callback runs while the map is
        // being iterated.
        ArrayList dropped = new ArrayList(3);
        Iterator listeners = this.dropTargets.values().iterator();

        while (listeners.hasNext()) {
            DropTarget dropTarget = (DropTarget)listeners.next();
            if (dropTarget.resolveDrop(this.hitTest(dropTarget, (int)this.touchX, (int)this.touchY)) == 3)
                dropped.add(dropTarget);
        }

        Iterator dropListeners = dropped.iterator();
        while (dropListeners.hasNext()) {
            DropTarget dropListener = (DropTarget)dropListeners.next();
            ViewState state = new ViewState(this.data, 3, (int)this.touchX, (int)this.touchY);
            dropListener.listener.apply(dropListener.view, state);
        }

        this.invalidate();
    }

    private void moveDrag() {
        Iterator listeners = this.dropTargets.values().iterator();

        while (listeners.hasNext()) {
            DropTarget listener = (DropTarget)listeners.next();
            // Touch coordinates are truncated to whole pixels before the hit test.
            int event = listener.transitionEvent(this.hitTest(listener, (int)this.touchX, (int)this.touchY));

            if (event != 0) {
                ViewState state = new ViewState(this.data, event, (int)this.touchX, (int)this.touchY);
                listener.listener.apply(listener.view, state);
            }

        }

        this.invalidate();
    }

    private void prepareDrag(Bundle data) {
        // Starting a drag while another is active ends the old one first, so its targets get code
        // 4 before the new code 1.
        if (this.active) {
            cancelDrag();
        }

        this.data = data;
        ViewState state = new ViewState(data, 1, 0, 0);
        Iterator listeners = this.dropTargets.values().iterator();

        while (listeners.hasNext()) {
            DropTarget listener = (DropTarget) listeners.next();
            listener.listener.apply(listener.view, state);
        }

        this.active = true;
    }

    private void init() {
        this.dropTargets = new HashMap();
        this.dragging = false;
        this.active = false;
        this.touchX = 0;
        this.touchY = 0;
        // Clears the ViewGroup default flag that marks this view as drawing nothing of its own.
        this.setWillNotDraw(false);
    }

    /**
     * Compares in this layout's coordinates: the target's rectangle is offset into them, and the
     * touch point is mapped through the inverse of the matrix the target's Transformer creates.
     */
    private boolean hitTest(DropTarget dropTarget, int cursorX, int cursorY) {
        // Compute drawn area of drop target view
        Rect bounds = new Rect(0, 0, dropTarget.view.getWidth(), dropTarget.view.getHeight());
        this.offsetDescendantRectToMyCoords(dropTarget.view, bounds);

        // Transform cursor coordinates
        Matrix inverse = new Matrix();
        dropTarget.listener.createMatrix().invert(inverse);
        float[] point = { cursorX, cursorY };
        inverse.mapPoints(point);

        // Test whether cursor lies within drop target bounds
        return bounds.contains((int)point[0], (int)point[1]);
    }

    public void addDropTarget(View view, Transformer viewTransformer) {
        this.dropTargets.put(viewTransformer, new DropTarget(viewTransformer, view));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the image lies on top; the canvas is shifted so that
        // whatever point setEndpoints leaves in p2 lands under the touch position.
        if (this.active && this.dragImage != null) {
            Point p1 = new Point();
            Point p2 = new Point();
            this.dragImage.setEndpoints(p1, p2);

            canvas.save();
            canvas.translate(this.touchX - p2.x, this.touchY - p2.y);
            this.dragImage.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Removing a Transformer that was never added changes nothing.
     */
    public void removeDropTarget(Transformer viewTransformer) {
        this.dropTargets.remove(viewTransformer);
    }

    public void startDrag(Bundle data, Overlay dragImage) {
        // Targets are always notified first; if no finger is down the drag ends at once with code
        // 4, and dragImage keeps its previous value.
        this.prepareDrag(data);
        if (this.dragging) {
            this.dragImage = dragImage;
            this.moveDrag();
        } else {
            this.cancelDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only records touches and ends drags. Returning true while a drag is active makes the
        // ViewGroup send the rest of the gesture to onTouchEvent, where the release becomes a
        // drop; a release seen here ends the drag with no drop.
        int mask = event.getAction();
        switch (mask) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.dragging = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                if (this.active) {
                    this.cancelDrag();
                }
                break;
        }

        return this.active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are ignored until a drag has been started.
        if (!this.active) return false;

        int mask = event.getAction();
        switch (mask) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.moveDrag();
                return true;

            case MotionEvent.ACTION_MOVE:
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.moveDrag();
                return true;

            case MotionEvent.ACTION_UP:
                // The release drops onto the targets under the finger, then cancelDrag sends 4 to
                // every target, including those just sent 3.
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.drop();
                this.cancelDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                this.cancelDrag();
                break;
        }

        // Only DOWN and MOVE consume the event; UP and CANCEL fall through to false.
        return false;
    }

}
