/*
 * Focus listener that forwards the view and its new focus state, with the WordSolver given at
 * construction, to WordSolver.onContainsLettersFocusChanged.
 */
package com.sytetor.zenrador.ui;

import android.view.View;

public final class WordSolverSecondFocusListener implements View.OnFocusChangeListener {
    public final WordSolver solver;

    public WordSolverSecondFocusListener(WordSolver wordSolver) {
        this.solver = wordSolver;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        WordSolver.onContainsLettersFocusChanged(this.solver, view, hasFocus);
    }
}
