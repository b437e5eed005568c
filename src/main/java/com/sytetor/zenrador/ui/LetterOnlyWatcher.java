/*
 * Strips disallowed characters from edited text: after each change it tests every character, as a
 * one-character string, against a regular expression and deletes any that fail, showing a toast
 * near the top of the screen for each deletion.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import com.sytetor.galleryui.R;
import dictionary.WordDictionary;

/**
 * After each edit, removes every character that does not match the pattern (LETTER_PATTERN unless
 * a subclass gives another) and shows a toast for each removal.
 */
public class LetterOnlyWatcher implements TextWatcher {

	public static final String LETTER_PATTERN="[a-zA-ZñÑ˜çǨäÄöÖüÜ"+WordDictionary.anyChar+WordDictionary.blank+"]+";
	private Context context;
	private String pattern=LETTER_PATTERN;
	private CharSequence message;

	public LetterOnlyWatcher(Context context) {
		this.context=context;
		this.message=context.getText(R.string.letter_watcher_error_only_letters);
	}

	/**
	 * Lets a subclass supply its own allowed-character pattern and toast text in place of the
	 * letter defaults.
	 */
	protected LetterOnlyWatcher(Context context, String pattern, String message) {
		this.context=context;
		this.pattern=pattern;
		this.message=message;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		for(int i=0; i<s.length(); i++) {
			String c=String.valueOf(s.charAt(i));
			// String.matches must match the whole string, so the character class with + accepts
			// exactly one allowed character here.
			if (!c.matches(pattern)) {
				s=s.delete(i, i+1);
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 100);
				toast.show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
