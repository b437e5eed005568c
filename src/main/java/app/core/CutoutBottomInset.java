/*
 * Returns a display cutout's bottom safe inset; DisplayCutout needs API 28.
 */
package app.core;

import android.view.DisplayCutout;

public abstract class CutoutBottomInset {
    public static int getBottomInset(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }
}
