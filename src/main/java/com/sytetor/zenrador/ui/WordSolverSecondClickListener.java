/*
 * Click listener that passes the tapped view and the WordSolver given at construction to the
 * static WordSolver.onYourLettersClearTapped.
 */
package com.sytetor.zenrador.ui;

import android.view.View;

public final class WordSolverSecondClickListener implements View.OnClickListener {
    public final WordSolver solver;

    public WordSolverSecondClickListener(WordSolver wordSolver) {
        this.solver = wordSolver;
    }

    @Override
    public final void onClick(View view) {
        WordSolver.onYourLettersClearTapped(this.solver, view);
    }
}
