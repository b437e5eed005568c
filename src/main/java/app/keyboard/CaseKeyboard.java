/*
 * Android Keyboard that reports its height as three key heights and can show its key labels in
 * lower case. Whether it does depends on the "pref_capital_letters" shared preference, which is
 * read again on each getKeys call.
 */
package app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

public class CaseKeyboard extends Keyboard {

    private SharedPreferences prefs;

    public CaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getHeight() {
        return super.getKeyHeight() * 3;
    }

    @Override
    public List<Key> getKeys () {

        // A missing preference counts as true, so capitals stay on by default.
        boolean useCapitals = prefs.getBoolean("pref_capital_letters", true);

        List<Key> allKeys = super.getKeys();
        if(!useCapitals) {
            for (Key key : allKeys) {
                if (key != null && key.label != null) {
                    // This edits the labels on the Key objects the base class returns, so the
                    // lower-case text stays on those keys after this call.
                    key.label = key.label.toString().toLowerCase(Locale.getDefault());
                }
            }
        }

        return allKeys;
    }


    /**
     * Keyboard declares setKeyHeight protected; this override makes it public.
     */
    @Override
    public void setKeyHeight(int height) {
        super.setKeyHeight(height);
    }
}
