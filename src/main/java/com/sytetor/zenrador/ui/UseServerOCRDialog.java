/*
 * Asks whether server OCR may be used and stores the answer in the use_server_OCR preference when
 * the close button is tapped. The required flag travels in the fragment arguments, so it is
 * restored when the fragment is recreated; when set, the view shows a different explanatory text.
 * On close, the code writes the preference, logs the choice, tells the optional listener whether
 * the user accepted, and dismisses the dialog.
 */
package com.sytetor.zenrador.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytetor.zenrador.R;

import app.core.AnalyticsLogger;

public class UseServerOCRDialog extends DialogFragment {
    private static final String IS_REQUIRED_KEY = "is_required_key";

    public interface ServerOCRDialogListener {
        public void onClosed(boolean accepted);
    }

    private ServerOCRDialogListener mOnServerOCRDialogClosed;
    /**
     * Read from the arguments in onCreate, so the dialog must be created through newInstance for
     * those arguments to exist.
     */
    private boolean mIsRequired;

    public static UseServerOCRDialog newInstance(boolean isRequired) {
        UseServerOCRDialog f = new UseServerOCRDialog();

        // Supply the required flag as an argument.
        Bundle args = new Bundle();
        args.putBoolean(IS_REQUIRED_KEY, isRequired);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps close the dialog without writing the preference or calling
        // the listener; only the close button does both.
        setCancelable(true);

        mIsRequired = getArguments().getBoolean(IS_REQUIRED_KEY);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.use_server_ocr_dialog, container, false);

        if (mIsRequired) {
            TextView shouldApproveTerms = v.findViewById(R.id.should_approve_terms);
            shouldApproveTerms.setText(R.string.should_approve_terms);
        }

        final CheckBox declineCheckBox = v.findViewById(R.id.decline_checkbox);

        Button closeButton = v.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox means decline, so the stored value and the listener argument are
                // its negation; commit writes synchronously before the dismiss.
                PreferenceManager
                        .getDefaultSharedPreferences(UseServerOCRDialog.this.getContext())
                        .edit()
                        .putBoolean("use_server_OCR", !declineCheckBox.isChecked())
                        .commit();

                String status = declineCheckBox.isChecked() ? "declined" : "accepted";
                AnalyticsLogger.logAnalyticsEvent(
                        UseServerOCRDialog.this.getActivity(),
                        "app_flow",
                        "use_server_ocr_dialog",
                        status);

                if (mOnServerOCRDialogClosed != null) {
                    mOnServerOCRDialogClosed.onClosed(!declineCheckBox.isChecked());
                }
                dismiss();
            }
        });

        return v;
    }

    /**
     * Held only in a field, so a recreated fragment has no listener until this is called again.
     */
    public void setOnServerOCRDialogClosed(ServerOCRDialogListener listener) {
        mOnServerOCRDialogClosed = listener;
    }
}
