/*
 * Focus listener that forwards the view and its new focus state, with the WordSolver given at
 * construction, to WordSolver.onYourLettersFocusChanged.
 */
package com.sytetor.zenrador.ui;

import android.view.View;

public final class WordSolverFirstFocusListener implements View.OnFocusChangeListener {
    public final WordSolver solver;

    public WordSolverFirstFocusListener(WordSolver wordSolver) {
        this.solver = wordSolver;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        WordSolver.onYourLettersFocusChanged(this.solver, view, hasFocus);
    }
}
