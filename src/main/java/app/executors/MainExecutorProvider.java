/*
 * Returns the executor that runs tasks on the given context's main thread.
 */
package app.executors;

import android.content.Context;

import java.util.concurrent.Executor;

public abstract class MainExecutorProvider {
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
