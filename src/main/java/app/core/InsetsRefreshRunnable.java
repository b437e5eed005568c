/*
 * Runnable posted by applyInsetsPadding that, when run, asks its view for a fresh window-insets
 * dispatch.
 */
package app.core;

import android.view.View;

public final class InsetsRefreshRunnable implements Runnable {
    public final View view;

    public InsetsRefreshRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        WindowInsetsHelper.requestInsetsDeferred(this.view);
    }
}
