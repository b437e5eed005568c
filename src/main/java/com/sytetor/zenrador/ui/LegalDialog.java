/*
 * Shows the legal notice and licence text in a MessageDialog with one close button. Nothing is
 * reported back when it closes.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;

/**
 * The legal notice and the licences of the libraries the app uses.
 */
public class LegalDialog extends DialogFragment {
    public static LegalDialog newInstance() {
        return new LegalDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The close button has a null listener, so pressing it runs no code of this class.
        return new MessageDialog.Builder(getActivity())
                .setHeaderRes(R.string.legal_title)
                .setMessageRes(R.string.legal_text)
                .setPositiveButton(getString(R.string.legal_close), null)
                .getDialog();
    }
}
