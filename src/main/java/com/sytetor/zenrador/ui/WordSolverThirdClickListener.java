/*
 * Click listener that passes the tapped view and the WordSolver given at construction to the
 * static WordSolver.onContainsLettersClearTapped.
 */
package com.sytetor.zenrador.ui;

import android.view.View;

public final class WordSolverThirdClickListener implements View.OnClickListener {
    public final WordSolver solver;

    public WordSolverThirdClickListener(WordSolver wordSolver) {
        this.solver = wordSolver;
    }

    @Override
    public final void onClick(View view) {
        WordSolver.onContainsLettersClearTapped(this.solver, view);
    }
}
