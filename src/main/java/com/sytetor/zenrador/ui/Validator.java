package com.sytetor.zenrador.ui;

import android.content.Context;

/**
 * A LetterOnlyWatcher for the caller's one-character pattern and message.
 */
public class Validator extends LetterOnlyWatcher {
    public Validator(Context context, String charRegex, String message) {
        super(context, charRegex, message);
    }
}
