/*
 * Builds a material Snackbar, swaps its content for a white TextView inside a SnackbarLayout,
 * which getView returns, and sets top gravity only for Frame- or CoordinatorLayout params.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/** Stand-in for the top snackbar library (TSnackbar, not served): it hands on to material's Snackbar, shown at the top. */
public final class TSnackbar {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar snackbar;
    private final SnackbarLayout layout;

    private TSnackbar(Snackbar snackbar, CharSequence text) {
        this.snackbar = snackbar;
        ViewGroup base = (ViewGroup) snackbar.getView();
        layout = new SnackbarLayout(base.getContext());
        TextView textView = new TextView(base.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        base.removeAllViews();
        base.addView(layout);
        ViewGroup.LayoutParams params = base.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration), text);
    }

    /** The app asks for MATCH_PARENT, no limit: material's Snackbar keeps its own width. */
    public TSnackbar setMaxWidth(int maxWidth) {
        return this;
    }

    public View getView() {
        return layout;
    }

    public void show() {
        snackbar.show();
    }

    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
