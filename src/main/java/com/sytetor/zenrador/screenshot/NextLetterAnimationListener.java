/*
 * Moves the unknown-tile dialog to its next tile once the card animation started by
 * TileClickListener finishes. Its only work is in onAnimationEnd.
 */
package com.sytetor.zenrador.screenshot;

import android.view.animation.Animation;

class NextLetterAnimationListener implements Animation.AnimationListener {
    final TileClickListener tileClickListener;

    NextLetterAnimationListener(TileClickListener tileClickListener) {
        this.tileClickListener = tileClickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after TileClickListener has advanced mCounter, so the dialog shows the next tile or
        // reports completion.
        tileClickListener.fragment.setNextUnknownLetter(tileClickListener.view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
