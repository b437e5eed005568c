package net.saik0.android.unifiedpreference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/** Stand-in for the UnifiedPreference library's screen (not served): it shows the preference xml its header names. */
@SuppressWarnings("deprecation")
public class UnifiedPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getArguments().getInt(UnifiedPreferenceActivity.PREFERENCE_RES));
    }
}
