/*
 * Touch handler that, when the app preference asks for it, swaps the system soft keyboard on an
 * EditText for an InvisibleKeyboardView. The constructor registers the listener on the field at
 * once. Each touch then either consumes the event and shows the custom keyboard, or returns false
 * so normal handling runs. disable() unhooks the listener.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.keyboard.InvisibleKeyboardView;

public class KeyboardTouchListener implements View.OnTouchListener {

    EditText editText;
    Context context;
    InvisibleKeyboardView keyboardView;

    public KeyboardTouchListener(Context context, final EditText editText, final InvisibleKeyboardView keyboardView) {
        this.context = context;
        this.editText = editText;
        this.keyboardView = keyboardView;
        editText.setOnTouchListener(this);
    }

    public void showKeyboard() {
        keyboardView.show(editText);
    }

    public void disable() {
        editText.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int orientation = context.getResources().getConfiguration().orientation;
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The custom keyboard is used only in portrait, or in any orientation when the screen size
        // class is XLARGE; a LARGE screen in landscape takes the else branch.
        if (AppPrefs.isUseCustomKeyboard(context)
                && (orientation == Configuration.ORIENTATION_PORTRAIT
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            // prevent the soft keyboard from popping up while we show the 'custom'
            // keyboard
            int original = editText.getInputType();
            editText.setInputType(InputType.TYPE_NULL);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // Forwarding the event while TYPE_NULL is set still lets the EditText place its
            // cursor.
            editText.onTouchEvent(event);
            showKeyboard();
            // Putting back the saved type after show() means the field keeps its real input type
            // once the touch is handled.
            editText.setInputType(original);
            // Now hide the soft keyboard again
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Returning true consumes the touch, so the view does not handle it a second time
            // after the manual onTouchEvent call.
            return true;
        } else {
            return false;
        }
    }
}
