/*
 * Completion callback that passes the finished task, with the solver and review manager captured
 * at construction, on to BoardSolver.launchReviewFlow.
 */
package com.sytetor.zenrador.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;

public final class ReviewFlowListener implements OnCompleteListener {
    public final ReviewManager reviewManager;
    public final BoardSolver solver;

    @Override
    public final void onComplete(Task task) {
        BoardSolver.launchReviewFlow(this.solver, this.reviewManager, task);
    }

    public ReviewFlowListener(BoardSolver solver, ReviewManager reviewManager) {
        this.solver = solver;
        this.reviewManager = reviewManager;
    }
}
