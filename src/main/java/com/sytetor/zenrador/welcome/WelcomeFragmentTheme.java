/*
 * This is one welcome page, shown inside a pager, where the user picks a theme. On creation it
 * checks the radio button for the stored theme. Choosing a different button saves that theme and
 * recreates the activity, so the page is rebuilt in the new look. Back moves the pager one page
 * back. Done logs the stored theme, clears the reset and EULA flags, and finishes the activity
 * with RESULT_OK.
 */
package com.sytetor.zenrador.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.R;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.core.ThemeMode;
import app.core.WindowInsetsHelper;

public class WelcomeFragmentTheme extends Fragment {
    /**
     * This holds the button id last reported by the radio group listener; updateTheme reads it.
     */
    private int mCheckedId;
    /**
     * This is set in onCreateView. The cast fails if the host is not a WelcomeActivity, and the
     * field is null until the view is created.
     */
    private WelcomeActivity mActivity;

    public static WelcomeFragmentTheme newInstance() {
        return new WelcomeFragmentTheme();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome_theme, container, false);
        mActivity = (WelcomeActivity) getActivity();

        final RadioGroup radioGroup = root.findViewById(R.id.fragment_welcome_theme_radio_group);
        // The listener is registered before the stored theme is checked below. Checking that
        // button therefore calls updateTheme right away, which finds the theme unchanged and does
        // not recreate.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCheckedId = checkedId;
                updateTheme();
            }
        });

        // Show currently stored theme
        final ThemeMode currentTheme = AppPreferences.getTheme(mActivity);
        // There is no default case, so a stored theme other than these three leaves no button
        // checked.
        switch (currentTheme) {
            case LIGHT: {
                RadioButton rb = root.findViewById(R.id.fragment_welcome_theme_rb_light);
                rb.setChecked(true);
                break;
            }
            case DARK: {
                RadioButton rb = root.findViewById(R.id.fragment_welcome_theme_rb_dark);
                rb.setChecked(true);
                break;
            }
            case CLASSIC: {
                RadioButton rb = root.findViewById(R.id.fragment_welcome_theme_rb_classic);
                rb.setChecked(true);
                break;
            }
        }

        root.findViewById(R.id.fragment_welcome_theme_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log Analytics
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                        "welcome_theme", "back_button_tapped");
                // Go back one page
                mActivity.mPager.setCurrentItem(mActivity.mPager.getCurrentItem() - 1, true);
            }
        });

        // Done
        root.findViewById(R.id.fragment_welcome_theme_button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log Analytics
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                        "welcome_theme", "done_button_tapped");
                // Prevent tapping twice.
                root.findViewById(R.id.fragment_welcome_theme_button_done).setEnabled(false);
                // The theme is read from preferences rather than from mCheckedId, so the log
                // reports the theme updateTheme last saved. themeName stays empty for any other
                // value.
                ThemeMode theme = AppPreferences.getTheme(mActivity);
                String themeName = "";
                switch (theme) {
                    case LIGHT:
                        themeName = "Light";
                        break;
                    case DARK:
                        themeName = "Dark";
                        break;
                    case CLASSIC:
                        themeName = "Classic";
                        break;
                }
                AnalyticsLogger.logAnalyticsEvent(mActivity,
                        "welcome_activity", "theme_selection",
                        themeName);
                // Both flags are written before finish(), so whatever handles the RESULT_OK
                // already sees them.
                AppPreferences.setReset(mActivity, false);
                AppPrefs.setShowEula(mActivity, false);
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        return root;
    }

    private void updateTheme() {
        final ThemeMode currentTheme = AppPreferences.getTheme(mActivity);
        // An id that matches no button, such as -1 after the group is cleared, changes nothing.
        // The status bar update still runs.
        switch (mCheckedId) {
            case R.id.fragment_welcome_theme_rb_classic:
                // Selecting the theme that is already stored skips saving and recreate(). This
                // prevents a recreate loop when the rebuilt page checks the stored button again.
                if (currentTheme != ThemeMode.CLASSIC) {
                    // Log Analytics
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                            "welcome_theme", "classic_selected");
                    AppPreferences.setTheme(mActivity, ThemeMode.CLASSIC);
                    mActivity.recreate();
                }
                break;
            case R.id.fragment_welcome_theme_rb_light:
                if (currentTheme != ThemeMode.LIGHT) {
                    // Log Analytics
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                            "welcome_theme", "light_selected");
                    AppPreferences.setTheme(mActivity, ThemeMode.LIGHT);
                    mActivity.recreate();
                }
                break;
            case R.id.fragment_welcome_theme_rb_dark:
                if (currentTheme != ThemeMode.DARK) {
                    // Log Analytics
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                            "welcome_theme", "dark_selected");
                    AppPreferences.setTheme(mActivity, ThemeMode.DARK);
                    mActivity.recreate();
                }
                break;
        }
        // This runs on every selection, whether or not the theme changed.
        WindowInsetsHelper.applyStatusBarAppearance(getActivity());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (mActivity != null) {
            mActivity.setCurrentPage(mActivity.mPager.getCurrentItem());
            mActivity.mPager.setPagingEnabled(true);
        }
    }
}
