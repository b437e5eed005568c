/*
 * Returns a display cutout's left safe inset; DisplayCutout needs API 28.
 */
package app.core;

import android.view.DisplayCutout;

public abstract class CutoutLeftInset {
    public static int getLeftInset(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }
}
