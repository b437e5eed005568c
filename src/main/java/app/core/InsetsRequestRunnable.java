/*
 * Runnable posted by applyCutoutPadding that, when run, requests a fresh window-insets dispatch
 * for its view.
 */
package app.core;

import android.view.View;

public final class InsetsRequestRunnable implements Runnable {
    public final View view;

    public InsetsRequestRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        WindowInsetsHelper.requestInsets(view);
    }
}
