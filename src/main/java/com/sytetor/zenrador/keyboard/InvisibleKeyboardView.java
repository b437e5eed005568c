/*
 * Shows an on-screen key layout and turns its key presses into KeyEvents sent to the view passed
 * to show(). When no target view is set, presses are dropped. setKeyboard loads a layout chosen by
 * dictionary type, makes this view its own action listener and records the first key's height,
 * which setKeyHeightModifier later scales from. The capital-letters preference is read on every
 * press, so a change takes effect on the next key.
 */
package com.sytetor.zenrador.keyboard;

import app.keyboard.CaseKeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.sytetor.zenrador.R;

import dictionary.WordDictionary.DictionaryType;

public class InvisibleKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
	
	/**
	 * Receives the key events; it is null after hide(), which makes onKey ignore every press.
	 */
	private View targetView;
	private CaseKeyboard keyboard;
	/**
	 * Height of the first key when the layout was loaded. It is the unscaled base for
	 * setKeyHeightModifier, so modifiers are absolute, not cumulative.
	 */
	private int keyHeight;
	private Context context;
    private SharedPreferences preferences;

	public InvisibleKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// ENGLISH_WWF matches no named case in setKeyboard, so the English layout is loaded first.
		// Preferences are assigned after this but are read only in onKey.
		setKeyboard(DictionaryType.ENGLISH_WWF);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void show(View targetView) {
		this.targetView = targetView;
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		targetView = null;
		setVisibility(View.GONE);
	}

	public void detachListener() {
		this.setOnKeyboardActionListener(null);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
        // Defaults to true, so letters are sent in upper case unless the preference is turned off.
        boolean isCapitalLettersEnabled = preferences.getBoolean("pref_capital_letters", true);

		if (targetView != null) {
			KeyEvent keyEvent = null;
			
			if (primaryCode >= 'a' && primaryCode <= 'z') {
				// It's a letter key
				if (isCapitalLettersEnabled) {
                    // Subtracting the ASCII gap of 32 moves a lower-case letter to upper case,
                    // e.g. 'q' (113) becomes 'Q' (81).
                    primaryCode -= ('a' - 'A');
                }
				// This KeyEvent constructor carries a character string instead of a key code, so
				// the target receives the text itself.
				keyEvent = new KeyEvent(0, String.valueOf((char) primaryCode), 0, 0);
			} else if (primaryCode == 231) {
				if (isCapitalLettersEnabled) {
                    keyEvent = new KeyEvent(0, "Ç", 0, 0);
                }
				else {
                    keyEvent = new KeyEvent(0, "ç", 0, 0);
                }
			} else if (primaryCode == 241) {
                if (isCapitalLettersEnabled) {
                    keyEvent = new KeyEvent(0, "Ñ", 0, 0);
                }
                else {
                    keyEvent = new KeyEvent(0, "ñ", 0, 0);
                }
			} else if (primaryCode == 242) {
                if (isCapitalLettersEnabled) {
                    keyEvent = new KeyEvent(0, "Ü", 0, 0);
                }
                else {
                    keyEvent = new KeyEvent(0, "ü", 0, 0);
                }
			} else if (primaryCode == 243) {
                if (isCapitalLettersEnabled) {
                    keyEvent = new KeyEvent(0, "Ö", 0, 0);
                }
                else {
                    keyEvent = new KeyEvent(0, "ö", 0, 0);
                }
			} else if (primaryCode == 244) {
                if (isCapitalLettersEnabled) {
                    keyEvent = new KeyEvent(0, "Ä", 0, 0);
                }
                else {
                    keyEvent = new KeyEvent(0, "ä", 0, 0);
                }
			} else if (primaryCode == -1) {
				// A code of -1 sends a literal question mark.
				keyEvent = new KeyEvent(0, "?", 0, 0);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				// Hide the keyboard
				setVisibility(View.GONE);
				// Returns before any dispatch; unlike hide(), targetView stays set.
				return;
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Delete is sent as a key-code event, not as text.
				keyEvent = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
			}
			// Codes that match no branch leave keyEvent null and are ignored.
			if (keyEvent != null) {
				targetView.dispatchKeyEvent(keyEvent);
			}
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onText(CharSequence text) {
		
	}
	
	/**
	 * Each key's row is read from its current y and height before both are rescaled, and a key
	 * with y between 0 and one row height keeps the previous key's row. Only three rows are
	 * recognised, and anything lower counts as row 2. Example: keyHeight 100, modifier 0.8, a key
	 * at y 100 with height 100 is row 1 and ends with height 80 at y 80.
	 */
	public void setKeyHeightModifier(double modifier) {
    	int rowNumber = 0;

    	for (Keyboard.Key key : keyboard.getKeys()) {
    		int rowHeight = key.height;
    		key.height = (int) (modifier*keyHeight);
    		if (key.y == 0) {
    			rowNumber = 0;
    		}
    		if (key.y >= rowHeight && key.y < 2*rowHeight) {
    			rowNumber = 1;
    		}
    		else if (key.y >= 2*rowHeight) {
    			rowNumber = 2;
    		}
    		key.y = (int) (keyHeight*rowNumber*modifier);
    	}
    	
    	// Also sets the keyboard's default key height to the same scaled value.
    	keyboard.setKeyHeight((int) (keyHeight*modifier));
    	invalidateAllKeys();
    }

	/**
	 * Portuguese and its WWF variant share one layout; any other type, ENGLISH_WWF included, falls
	 * back to English.
	 */
	public void setKeyboard(DictionaryType dictionaryType) {
        int xmlId;

		if (dictionaryType == DictionaryType.SPANISH) {
            xmlId = R.xml.key_spanish_1;
        }
		else if (dictionaryType == DictionaryType.ITALIAN) {
            xmlId = R.xml.key_italian_1;
        }
		else if (dictionaryType == DictionaryType.PORTUGUESE ||
                dictionaryType == DictionaryType.PORTUGUESE_WWF) {
            xmlId = R.xml.key_portuguese_1;
        }
        else if (dictionaryType == DictionaryType.GERMAN) {
            xmlId = R.xml.key_german_1;
        }
		else {
            xmlId = R.xml.key_english_1;
        }

		keyboard = new CaseKeyboard(context, xmlId);
		setKeyboard(keyboard);
		// Registers this view as listener again on each call, undoing any earlier detachListener.
		setOnKeyboardActionListener(this);

		// Needs the layout to have at least one key; an empty layout throws here.
		keyHeight = keyboard.getKeys().get(0).height;
	}
}
