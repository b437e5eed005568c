/*
 * Wraps a MessageDialog in a DialogFragment. The Builder writes every setting except cancelability
 * into the argument Bundle, and onCreateDialog reads them back to build the dialog again each time
 * it is created. Each button gets a Press listener that passes the fragment's tag and the button
 * type to the host activity, if that activity implements ButtonPressListener.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sytetor.galleryui.R;

import app.permission.GameHelper;

/**
 * A MessageDialog kept in a DialogFragment. Its settings live in the arguments, so it is rebuilt
 * after a configuration change. A button press is reported to the host activity with the tag the
 * dialog was shown under, then the dialog is dismissed.
 */
public class GenericFragmentDialog extends DialogFragment {
    /**
     * The constant names double as the Bundle keys for the button texts.
     */
    public enum ButtonType { POSITIVE_BUTTON, NEGATIVE_BUTTON, NEUTRAL_BUTTON, DISMISS_BUTTON }

    public interface ButtonPressListener {
        void onButtonPress(String tag, ButtonType type);
    }

    /**
     * Argument keys. A key that is absent means the matching part of the dialog is left out.
     */
    private static final String TITLE = "title", TITLE_IMAGE = "title_image", MESSAGE = "message",
            PROGRESS_VISIBLE = "progress_visible", PROGRESS_INDETERMINATE = "progress_indeterminate";

    public static class Builder {
        private final Context mContext;
        private final Bundle mArgs = new Bundle();
        /**
         * Cancelability is set on the fragment itself rather than in the arguments, and defaults
         * to cancelable.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mArgs.putString(TITLE, title);
            return this;
        }

        /**
         * The resource is turned into text right away, so the arguments hold a plain string.
         */
        public Builder setTitleRes(int resId) {
            return setTitle(mContext.getString(resId));
        }

        /**
         * A value of 0 means no icon, because onCreateDialog treats a zero image id as unset.
         */
        public Builder setTitleImage(int drawableId) {
            mArgs.putInt(TITLE_IMAGE, drawableId);
            return this;
        }

        public Builder setMessage(String message) {
            mArgs.putString(MESSAGE, message);
            return this;
        }

        public Builder setMessageRes(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setPositiveButton(String text) {
            mArgs.putString(ButtonType.POSITIVE_BUTTON.name(), text);
            return this;
        }

        public Builder setNegativeButton(String text) {
            mArgs.putString(ButtonType.NEGATIVE_BUTTON.name(), text);
            return this;
        }

        public Builder setNeutralButton(String text) {
            mArgs.putString(ButtonType.NEUTRAL_BUTTON.name(), text);
            return this;
        }

        public Builder setDismissButton(String text) {
            mArgs.putString(ButtonType.DISMISS_BUTTON.name(), text);
            return this;
        }

        /**
         * The indeterminate flag only takes effect when visible is true.
         */
        public Builder setProgressBar(boolean visible, boolean indeterminate) {
            mArgs.putBoolean(PROGRESS_VISIBLE, visible);
            mArgs.putBoolean(PROGRESS_INDETERMINATE, indeterminate);
            return this;
        }

        /**
         * Only a fragment built here carries arguments. onCreateDialog relies on them being
         * present.
         */
        public GenericFragmentDialog build() {
            GenericFragmentDialog fragment = new GenericFragmentDialog();
            fragment.setArguments(mArgs);
            fragment.setCancelable(mCancelable);
            return fragment;
        }
    }

    /**
     * Builds, but does not show, an error dialog with the theme's error icon and an OK button.
     */
    public static DialogFragment showErrorDialog(Context context, String message) {
        return new Builder(context).setTitleRes(R.string.error_dialog_title).setMessage(message)
                .setTitleImage(GameHelper.resolveThemeAttribute(context, R.attr.errorDrawable))
                .setPositiveButton(context.getString(android.R.string.ok)).build();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is non-null only for fragments made by Builder.build.
        Bundle args = getArguments();
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        if (args.containsKey(TITLE)) {
            builder.setHeaderText(args.getString(TITLE));
        }
        // getInt returns 0 for a missing key, which is the same as having no icon.
        if (args.getInt(TITLE_IMAGE) != 0) {
            builder.setIconResource(args.getInt(TITLE_IMAGE));
        }
        if (args.containsKey(MESSAGE)) {
            builder.setMessage(args.getString(MESSAGE));
        }
        if (args.getBoolean(PROGRESS_VISIBLE)) {
            builder.setProgressVisible(true, args.getBoolean(PROGRESS_INDETERMINATE));
        }
        if (args.containsKey(ButtonType.POSITIVE_BUTTON.name())) {
            builder.setPositiveButton(args.getString(ButtonType.POSITIVE_BUTTON.name()), new Press(ButtonType.POSITIVE_BUTTON));
        }
        if (args.containsKey(ButtonType.NEGATIVE_BUTTON.name())) {
            builder.setNegativeButton(args.getString(ButtonType.NEGATIVE_BUTTON.name()), new Press(ButtonType.NEGATIVE_BUTTON));
        }
        // The neutral and dismiss buttons share the dialog's neutral slot. If both are set, the
        // neutral one wins and the dismiss text is ignored.
        if (args.containsKey(ButtonType.NEUTRAL_BUTTON.name())) {
            builder.setNeutralButton(args.getString(ButtonType.NEUTRAL_BUTTON.name()), new Press(ButtonType.NEUTRAL_BUTTON));
        } else if (args.containsKey(ButtonType.DISMISS_BUTTON.name())) {
            builder.setNeutralButton(args.getString(ButtonType.DISMISS_BUTTON.name()), new Press(ButtonType.DISMISS_BUTTON));
        }
        return builder.getDialog();
    }

    /**
     * Holds the button type so that all buttons can share one listener class.
     */
    private class Press implements DialogInterface.OnClickListener {
        private final ButtonType mType;

        Press(ButtonType type) {
            mType = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // When the host does not implement the listener, or the fragment is detached and
            // getActivity is null, the press is not reported. The tag is the one passed to show.
            if (getActivity() instanceof ButtonPressListener) {
                ((ButtonPressListener) getActivity()).onButtonPress(getTag(), mType);
            }
        }
    }
}
