/*
 * Returns a display cutout's top safe inset; DisplayCutout needs API 28.
 */
package app.core;

import android.view.DisplayCutout;

public abstract class CutoutTopInset {
    public static int getTopInset(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }
}
