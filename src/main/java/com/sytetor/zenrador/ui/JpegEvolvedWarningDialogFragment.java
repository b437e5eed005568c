package com.sytetor.zenrador.ui;

import com.sytetor.galleryui.R;

/**
 * The JPEG warning for the game version that saves its screenshots as JPEG.
 */
public class JpegEvolvedWarningDialogFragment extends JpegWarningDialogFragment {
    public interface JpegEvolvedWarningDialogListener extends JpegWarningDialogListener {
    }

    public static JpegEvolvedWarningDialogFragment newInstance() {
        return new JpegEvolvedWarningDialogFragment();
    }

    @Override
    protected int getMessageRes() {
        return R.string.jpeg_evolved_warning_message;
    }
}
