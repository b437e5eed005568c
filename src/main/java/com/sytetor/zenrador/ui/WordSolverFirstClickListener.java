/*
 * Click listener that forwards the tapped view, with the WordSolver given at construction, to the
 * static WordSolver.onRateViewTapped.
 */
package com.sytetor.zenrador.ui;

import android.view.View;

public final class WordSolverFirstClickListener implements View.OnClickListener {
    public final WordSolver solver;

    public WordSolverFirstClickListener(WordSolver wordSolver) {
        this.solver = wordSolver;
    }

    @Override
    public final void onClick(View view) {
        WordSolver.onRateViewTapped(this.solver, view);
    }
}
