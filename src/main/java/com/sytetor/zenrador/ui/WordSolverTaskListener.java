/*
 * Stateless completion listener that hands each finished task to the static WordSolver.ignoreTask.
 */
package com.sytetor.zenrador.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class WordSolverTaskListener implements OnCompleteListener {
    @Override
    public final void onComplete(Task task) {
        WordSolver.ignoreTask(task);
    }
}
