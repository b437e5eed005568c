/*
 * Runs the welcome step that chooses between classic and board mode, stored as "0" or "1" under
 * "mode_select" in the default preferences. Each radio button's listener unchecks the other, saves
 * its key and enables pager swiping. A looping intro video also acts as a picker: lifting a finger
 * on its left half checks classic and on its right half checks board. onStart restores the saved
 * mode, falling back to classic and saving it, and setMenuVisibility reapplies it whenever the
 * page's visibility changes.
 */
package com.sytetor.zenrador.welcome;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.sytetor.galleryui.R;

import org.jetbrains.annotations.NotNull;

import app.core.AnalyticsLogger;

/**
 * A simple {@link Fragment} subclass.
 */
public class WelcomeFragmentMode extends Fragment {

    /**
     * Values of the "mode_select" preference.
     */
    private static final String CLASSIC_MODE_KEY = "0";
    private static final String BOARD_MODE_KEY = "1";

    private WelcomeActivity mActivity;
    private View mView;
    /**
     * Becomes true in onStart or on any check, both after onCreateView. Until then
     * setMenuVisibility skips its block, which would otherwise reach a null mActivity or mView.
     */
    private boolean mPicked = false;
    private VideoView mWelcomeVideo;
    private RadioButton classicRb;
    private RadioButton boardRb;

    public static WelcomeFragmentMode newInstance() {
        return new WelcomeFragmentMode();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.welcome_fragment_mode, container, false);
        // Unlike the game fragment, the activity is taken here, so it stays null until the view is
        // first created.
        mActivity = (WelcomeActivity) getActivity();

        classicRb = (RadioButton) mView.findViewById(R.id.welcome_radio_classic);
        boardRb = (RadioButton) mView.findViewById(R.id.welcome_radio_board);
        // Each listener unchecks the other button, so the pair works as a single choice. Only
        // checks are handled, which ignores the unchecks this causes.
        classicRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_mode", "classic_checked");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("mode_select", CLASSIC_MODE_KEY).apply();
                    boardRb.setChecked(false);
                    mPicked = true;
                    mActivity.mPager.setPagingEnabled(true);
                }
            }
        });

        boardRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_mode", "board_checked");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("mode_select", BOARD_MODE_KEY).apply();
                    classicRb.setChecked(false);
                    mPicked = true;
                    mActivity.mPager.setPagingEnabled(true);
                }
            }
        });

        //setup video player to play video of intro
        mWelcomeVideo = mView.findViewById(R.id.welcome_mode_video);
        // Builds a resource URI from the package name and the raw resource id, so the video plays
        // from the app's own resources.
        Uri uri = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.welcome_video_mode);
        mWelcomeVideo.setVideoURI(uri);
        // Playback starts only once the media is prepared, and loops from then on.
        mWelcomeVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        // Setting a click listener marks the video view clickable. The choice itself is made in
        // the touch listener below.
        mWelcomeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        mWelcomeVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on DOWN is what lets this listener receive the matching UP. Other
                // actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: on a 1000-pixel-wide view, lifting at x = 420 is below 500, so
                    // classic is checked. Lifting at x = 500 or more checks board.
                    if (event.getX() < (v.getWidth()/2)) {
                        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_mode", "video_classic_selected");
                        classicRb.setChecked(true);
                    } else {
                        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_mode", "video_board_selected");
                        boardRb.setChecked(true);
                    }
                    return true;
                }
                return false;
            }
        });
        mView.findViewById(R.id.welcome_btn_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_mode", "next_tapped");
                mActivity.mPager.setCurrentItem(mActivity.mPager.getCurrentItem() + 1, true);
            }
        });
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        String optionA = (String) classicRb.getText();
        String optionB = (String) boardRb.getText();
        // When the board label is longer than the classic label, welcome_texta's top is
        // reconnected to the board button's bottom.
        if (optionB.length() > optionA.length()) {
            ConstraintLayout root = mView.findViewById(R.id.welcome_radio_container);
            ConstraintSet set = new ConstraintSet();
            set.clone(root);
            set.connect(R.id.welcome_texta, ConstraintSet.TOP, R.id.welcome_radio_board, ConstraintSet.BOTTOM);
            set.applyTo(root);
        }
        // Set before restoring the choice, so later setMenuVisibility calls re-check the saved
        // mode.
        mPicked = true;
        String mode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("mode_select", "");
        switch (mode) {
            case CLASSIC_MODE_KEY:
                classicRb.setChecked(true);
                boardRb.setChecked(false);
                break;
            case BOARD_MODE_KEY:
                classicRb.setChecked(false);
                boardRb.setChecked(true);
                break;
            // A missing or unknown value falls back to classic and is written back, so the
            // preference always holds a valid key after this.
            default:
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("mode_select", CLASSIC_MODE_KEY).apply();
                classicRb.setChecked(true);
                boardRb.setChecked(false);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the video's playback when the fragment stops.
        mWelcomeVideo.stopPlayback();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (mActivity != null) {
            mActivity.setCurrentPage(mActivity.mPager.getCurrentItem());
        }
        // A missing preference is treated as classic here, so board is checked only when
        // "mode_select" holds some other value.
        if (mPicked) {
            mActivity.mPager.setPagingEnabled(true);
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("mode_select", CLASSIC_MODE_KEY).equals(CLASSIC_MODE_KEY)) {
                ((RadioButton) mView.findViewById(R.id.welcome_radio_classic)).setChecked(true);
            } else {
                ((RadioButton) mView.findViewById(R.id.welcome_radio_board)).setChecked(true);
            }
        }
    }
}
