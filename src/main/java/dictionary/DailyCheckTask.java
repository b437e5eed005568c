package dictionary;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * The daily server word check, run on the executor it is given; the check shuts that executor
 * down when done.
 */
public class DailyCheckTask implements Runnable {
    private final CustomWordManager manager;
    private final Context context;
    private final ExecutorService executorService;

    public DailyCheckTask(CustomWordManager manager, Context context, ExecutorService executorService) {
        this.manager = manager;
        this.context = context;
        this.executorService = executorService;
    }

    @Override
    public void run() {
        CustomWordManager.updateServerWords(manager, context, executorService);
    }
}
