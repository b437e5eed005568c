/*
 * Returns a display cutout's right safe inset; DisplayCutout needs API 28.
 */
package app.core;

import android.view.DisplayCutout;

public abstract class CutoutRightInset {
    public static int getRightInset(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }
}
