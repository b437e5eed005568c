/*
 * Shows a warning with a help link and an OK button, then calls an optional listener whenever the
 * dialog is dismissed. Subclasses change only the message, through getMessageRes.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;

import app.permission.GameHelper;

/**
 * Tells the user that a JPEG screenshot could not be read well, with a link to the help page. The
 * listener hears when the dialog closes, by a button or by cancelling.
 */
public class JpegWarningDialogFragment extends DialogFragment {
    public interface JpegWarningDialogListener {
        void onDialogClosed();
    }

    /**
     * A plain field that is not saved with the fragment, so a recreated instance has no listener
     * until the host sets one again.
     */
    private JpegWarningDialogListener mListener;

    public static JpegWarningDialogFragment newInstance() {
        return new JpegWarningDialogFragment();
    }

    public void setJpegWarningDialogFragmentListener(JpegWarningDialogListener listener) {
        mListener = listener;
    }

    /**
     * Overridden by subclasses to change the message only; the icon, title and buttons stay the
     * same.
     */
    protected int getMessageRes() {
        return R.string.jpeg_warning_message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MessageDialog.Builder(getActivity())
                .setIconResource(GameHelper.resolveThemeAttribute(getActivity(), R.attr.alertDrawable))
                .setHeaderRes(R.string.jpeg_warning_title)
                .setMessageRes(getMessageRes())
                .setNeutralButton(getString(R.string.jpeg_warning_learn_more), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL comes from a string resource and is opened with whatever app
                        // handles ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.jpeg_notice_url))));
                    }
                })
                .setPositiveButton(getString(android.R.string.ok), null)
                .getDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the base dismissal, whichever way the dialog was closed.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogClosed();
        }
    }
}
