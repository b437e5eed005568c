package com.sytetor.zenrador.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;

/**
 * On completion, passes the solver and review manager captured at construction, plus the finished
 * task, to WordSolver.onReviewFlowRequested.
 */
public final class WordSolverReviewListener implements OnCompleteListener {
    public final WordSolver solver;
    public final ReviewManager reviewManager;

    public WordSolverReviewListener(WordSolver wordSolver, ReviewManager reviewManager) {
        this.solver = wordSolver;
        this.reviewManager = reviewManager;
    }

    @Override
    public final void onComplete(Task task) {
        WordSolver.onReviewFlowRequested(this.solver, this.reviewManager, task);
    }
}
