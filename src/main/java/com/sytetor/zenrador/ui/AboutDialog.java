/*
 * Shows the about dialog: a version line with the current year, a legal link that opens
 * LegalDialog, a privacy link that starts PrivacyCenterActivity, and a close button that dismisses
 * the dialog. Every link and button tap is logged as an analytics event first. Tapping the build
 * area repeatedly counts down in mClicksUntilDeveloper, and reaching zero persists developer mode
 * through AppPreferences. Developer mode reveals a reset button that asks for confirmation before
 * calling GameHelper.resetApp.
 */
package com.sytetor.zenrador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.PrivacyCenterActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;

import app.permission.GameHelper;

/**
 * Shows the app version, legal and privacy links, and hidden developer options.
 */
public class AboutDialog extends DialogFragment {
    private static final String LEGAL_DIALOG_KEY = "legal_dialog";

    /**
     * Counts the taps on the build area still needed before developer mode turns on. onCreateView
     * sets it to 0 when developer mode is already on.
     */
    private int mClicksUntilDeveloper = 7;

    public static AboutDialog newInstance() {
        AboutDialog fragment = new AboutDialog();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_dialog, container, false);
        final TextView aboutView = (TextView) rootView.findViewById(R.id.about_build_version);
        Button closeAlertButton = (Button) rootView.findViewById(R.id.closeButton);
        String versionName;
        try {
            // Falls back to a placeholder version when the package lookup fails.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutDialog", "Package name not found!");
            versionName = "?.?.?";
        }

        // The current year is formatted into the version string together with the version name.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        aboutView.setText(getActivity().getString(R.string.about_build_version, versionName, year));

        TextView buttonLegal = (TextView) rootView.findViewById(R.id.legal_button);
        // Gives these plain TextViews the default link colour so they read as links. The privacy
        // button copies the legal button's colour.
        buttonLegal.setTextColor(buttonLegal.getLinkTextColors().getDefaultColor());
        buttonLegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(
                        getContext(),
                        "app_flow",
                        "about_alert",
                        "legal_button_tapped");

                LegalDialog fragment = LegalDialog.newInstance();
                // LegalDialog opens as its own dialog, and this dialog is left open.
                fragment.show(getFragmentManager(), LEGAL_DIALOG_KEY);
            }
        });

        TextView buttonPrivacyCenter = (TextView) rootView.findViewById(R.id.privacy_center_button);
        buttonPrivacyCenter.setTextColor(buttonLegal.getLinkTextColors().getDefaultColor());
        buttonPrivacyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(
                        getContext(),
                        "app_flow",
                        "about_alert",
                        "privacy_center_button_tapped");

                startActivity(new Intent(getActivity(), PrivacyCenterActivity.class));
            }
        });

        closeAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(
                        getContext(),
                        "app_flow",
                        "about_alert",
                        "close_button_tapped");

                dismiss();
            }
        });

        closeAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(
                        getContext(),
                        "app_flow",
                        "about_alert",
                        "close_button_tapped");

                dismiss();
            }
        });

        // Developer mode shows the reset button right away.
        boolean developerMode = AppPreferences.isDeveloperMode(getContext());
        // Starting at 0 in developer mode means the next tap on the build area confirms developer
        // mode again instead of counting down.
        mClicksUntilDeveloper = developerMode ? 0 : 7;

        final Button resetButton = (Button) rootView.findViewById(R.id.button_reset);
        resetButton.setVisibility(developerMode ? View.VISIBLE : View.GONE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is captured at tap time and used for both the confirmation dialog
                // and the reset call.
                final Activity activity = getActivity();
                new MessageDialog.Builder(activity)
                        .setMessageRes(R.string.reset_app_prompt)
                        .setIconResource(GameHelper.resolveThemeAttribute(
                                activity, R.attr.errorDrawable))
                        .setHeaderRes(R.string.reset_app_header)
                        .setPositiveButton(
                                getString(R.string.button_reset),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button resets the app; cancelling just
                                        // closes the prompt.
                                        GameHelper.resetApp(activity);
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.button_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });

        rootView.findViewById(R.id.aboutBuildParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from 7, the first four taps count down silently to 3. Taps five to
                // seven show 3, 2 and 1 before decrementing. The eighth tap finds 0, shows the
                // reset button and saves developer mode. Later taps land here again because the
                // counter stays at 0.
                if (mClicksUntilDeveloper == 0) {
                    Snackbar.make(v, "You're a developer Harry!", Snackbar.LENGTH_SHORT).show();
                    resetButton.setVisibility(View.VISIBLE);
                    AppPreferences.setDeveloperMode(getContext(), true);
                } else if (mClicksUntilDeveloper < 4) {
                    Snackbar.make(v, "" + mClicksUntilDeveloper + " clicks until you're a developer.", Snackbar.LENGTH_SHORT).show();
                    --mClicksUntilDeveloper;
                } else {
                    --mClicksUntilDeveloper;
                }
            }
        });

        // A touch outside the dialog dismisses it, just as the close button does.
        getDialog().setCanceledOnTouchOutside(true);

        return rootView;
    }
}
