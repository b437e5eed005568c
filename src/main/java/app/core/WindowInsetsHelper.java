/*
 * Turns system-bar and display-cutout insets into view padding and sets status-bar icon appearance
 * from the stored theme. Each padding method installs an insets listener on the view, replacing
 * any listener set earlier, then posts a runnable that calls requestApplyInsets later on the UI
 * thread so a new dispatch reaches that listener. The two request methods are identical. Listeners
 * return the insets they receive without consuming them, so child views still get them.
 */
package app.core;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsHelper {
    public static void requestInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    public static void requestInsetsDeferred(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Below API 28 the listener leaves padding untouched; from API 28 it overwrites all four sides
     * with system-bar insets plus cutout insets, discarding any padding set in layout.
     */
    public static void applyCutoutPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // toWindowInsets can return null, so the cutout lookup is guarded.
                    WindowInsets windowInsets = insets.toWindowInsets();
                    int startPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
                    int topPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                    int endPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;
                    int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                    if (windowInsets != null) {
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout != null) {
                            startPadding += CutoutLeftInset.getLeftInset(cutout);
                            // A nonzero top cutout inset replaces the system-bar top inset, while
                            // the other sides add: bar top 63 with cutout top 80 gives 80, not
                            // 143; bar left 0 with cutout left 40 gives 40.
                            if (CutoutTopInset.getTopInset(cutout) != 0)
                                topPadding = CutoutTopInset.getTopInset(cutout);
                            endPadding += CutoutRightInset.getRightInset(cutout);
                            bottomPadding += CutoutBottomInset.getBottomInset(cutout);
                        }
                    }
                    v.setPadding(startPadding, topPadding, endPadding, bottomPadding);
                }
                return insets;
            }
        });
        view.post(new InsetsRequestRunnable(view));
    }

    /**
     * Flags must be non-null, since unboxing null throws. Unflagged sides keep the padding they
     * had when this was called, but cutout insets apply to every side.
     */
    public static void applyInsetsPadding(View view, Boolean top, Boolean bottom, Boolean left, Boolean right) {
        // Padding is captured once, at call time, so calling this again after the listener has run
        // takes the inset-based padding as the new baseline.
        final int initialLeft = view.getPaddingLeft();
        final int initialTop = view.getPaddingTop();
        final int initialRight = view.getPaddingRight();
        final int initialBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Apply window insets to padding
                int startPadding = left ? insets.getInsets(WindowInsetsCompat.Type.systemBars()).left : initialLeft;
                int topPadding = top ? insets.getInsets(WindowInsetsCompat.Type.systemBars()).top : initialTop;
                int endPadding = right ? insets.getInsets(WindowInsetsCompat.Type.systemBars()).right : initialRight;
                int bottomPadding = bottom ? insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom : initialBottom;

                // Add additional insets for display cutouts on Android P+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets windowInsets = insets.toWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout != null) {
                            startPadding += CutoutLeftInset.getLeftInset(cutout);
                            if (CutoutTopInset.getTopInset(cutout) != 0)
                                topPadding = CutoutTopInset.getTopInset(cutout);
                            endPadding += CutoutRightInset.getRightInset(cutout);
                            bottomPadding += CutoutBottomInset.getBottomInset(cutout);
                        }
                    }
                }

                v.setPadding(startPadding, topPadding, endPadding, bottomPadding);
                return insets;
            }
        });
        view.post(new InsetsRefreshRunnable(view));
    }

    public static void applyStatusBarAppearance(Activity activity) {
        // VANILLA_ICE_CREAM is API 35; earlier versions keep their current status-bar appearance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
            return;

        // The mask limits the change to the light-status-bars bit, so other appearance flags stay
        // as they are; CLASSIC and LIGHT set it for dark icons.
        if (AppPreferences.getTheme(activity) != ThemeMode.DARK) {
            activity.getWindow().getInsetsController().setSystemBarsAppearance(APPEARANCE_LIGHT_STATUS_BARS, APPEARANCE_LIGHT_STATUS_BARS);
        } else { // Force light icons
            activity.getWindow().getInsetsController().setSystemBarsAppearance(0, APPEARANCE_LIGHT_STATUS_BARS);
        }
    }
}
