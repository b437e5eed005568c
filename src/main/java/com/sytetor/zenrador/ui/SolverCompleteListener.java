/*
 * Completion callback that forwards the finished task to BoardSolver.onReviewTaskComplete and
 * keeps no state of its own.
 */
package com.sytetor.zenrador.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SolverCompleteListener implements OnCompleteListener {
    @Override
    public final void onComplete(Task task) {
        BoardSolver.onReviewTaskComplete(task);
    }
}
