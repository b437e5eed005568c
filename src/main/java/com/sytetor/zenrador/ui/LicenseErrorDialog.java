/*
 * Shows a license error with a caller-supplied title and message, an exit button that ends the
 * process, and a continue button whose label counts down from five seconds. onCreateView resets
 * the counter and posts mUpdateTimeTask on the handler. Each run lowers the counter by one and
 * reposts itself until the count reaches zero. At zero it enables the button and drops the count
 * from its label.
 */
package com.sytetor.zenrador.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytetor.zenrador.R;

import app.core.AnalyticsLogger;

public class LicenseErrorDialog extends DialogFragment {
    private static final int COUNTDOWN_TIME = 5;
    private final Handler mHandler = new Handler();
    private String continueText;
    private int timeRemaining;
    /**
     * Set through setTitle and setMessage before the view is created. They live only in fields,
     * and the retained instance keeps them across configuration changes.
     */
    private String title = "", message = "";
    private Button continueButton;

    public static LicenseErrorDialog newInstance() {
        return new LicenseErrorDialog();
    }

    public void setTitle(final String title) {
        this.title = title;
    }
    public void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        setCancelable(false);
        setRetainInstance(true);
        continueText = getActivity().getString(R.string.continue_anyway);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AnalyticsLogger.logScreenView(getActivity(), "LicenseErrorDialog");
        View v = inflater.inflate(R.layout.license_error_dialog, container, false);

        timeRemaining = COUNTDOWN_TIME;

        TextView title = (TextView) v.findViewById(R.id.title);
        TextView message = (TextView) v.findViewById(R.id.message);
        continueButton = (Button) v.findViewById(R.id.continue_button);
        Button exitButton = (Button) v.findViewById(R.id.exit_button);

        title.setText(this.title);
        message.setText(this.message);

        // The label starts as the continue text with the count appended, for example "(5)".
        String text = getActivity().getString(R.string.continue_anyway) + String.format("(%d)", timeRemaining);
        continueButton.setText(text);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(getActivity(), "app_flow", "license_error_dialog", "continue");

                LicenseErrorDialog.this.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(getActivity(), "app_flow", "license_error_dialog", "exit");

                // Ends the whole process with status 0 instead of only closing the dialog.
                System.exit(0);
            }
        });

        mHandler.postDelayed(mUpdateTimeTask, 1000);

        return v;
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 5, the runs show 4, 3, 2 and 1; on the fifth run the count reaches 0
            // and rescheduling stops.
            timeRemaining--;

            String timeRemainingString = "";
            if (timeRemaining <= 0) {
                continueButton.setEnabled(true);
                // Pins the width to its current value so the button does not shrink when the
                // countdown suffix is removed.
                continueButton.setWidth(continueButton.getWidth());
            } else {
                timeRemainingString = String.format("(%d)", timeRemaining);
                mHandler.postDelayed(mUpdateTimeTask, 1000);
            }

            continueButton.setText(continueText + timeRemainingString);
        }
    };
}
