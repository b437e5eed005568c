/*
 * Application-wide setup: it initialises billing, builds the dictionary manager and store that
 * activities fetch through the getters, and lazily creates a single analytics tracker. At startup
 * it reads the saved dictionary ordinal and, for non-premium users, maps it once from the legacy
 * enum. It then writes the result back and selects and loads that dictionary.
 */
package com.sytetor.zenrador;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.store.DictionaryStore;
import com.sytetor.zenrador.dictionary.DictionaryManager;
import com.sytetor.zenrador.dictionary.DictionaryManager.Dictionary;
import com.sytetor.zenrador.dictionary.DictionaryManager.LegacyDictionary;
import com.sytetor.zenrador.billing.BillingHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ZenraDorApplication extends Application {

    protected DictionaryManager dictionaryManager;
    protected DictionaryStore dictionaryStore;

    /**
     * This preference defaults to true and is set to false on every launch, so the legacy mapping
     * can run at most on the first launch after the key appears.
     */
    private final String upgradeKey = "dictionary_5_5_upgrade_key";

    private Tracker tracker = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize billing helper
        BillingHelper.init(getApplicationContext());

        // Initialize dictionary manager and dictionary store
        dictionaryManager = new DictionaryManager(this);
        dictionaryStore = new DictionaryStore(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int d = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        Dictionary current = Dictionary.values()[d];

        // Support legacy upgrade path
        if (PremiumState.isPremium(this) == false && prefs.getBoolean(upgradeKey, true) == true
                && d < LegacyDictionary.values().length) {

            // The stored ordinal is read as a LegacyDictionary only when it falls in that enum's
            // range. For example, a saved ordinal naming LegacyDictionary.GERMAN becomes
            // Dictionary.GERMAN, while any other legacy value keeps Dictionary.values()[d].
            LegacyDictionary legacy = LegacyDictionary.values()[d];

            switch(legacy) {
            case FRENCH:

                current = Dictionary.FRENCH;
                break;
            case ITALIAN:

                current = Dictionary.ITALIAN;
                break;
            case PORTUGUESE:

                current = Dictionary.PORTUGUESE;
                break;
            case GERMAN:

                current = Dictionary.GERMAN;
                break;
            default:
                break;
            }
        }

        // Mark as no more upgrades and store the current dictionary
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(upgradeKey, false);
        editor.putString("dictionary_v5", String.valueOf(current.ordinal()));
        editor.commit();

        dictionaryManager.select(current);

        dictionaryManager.load();
    }

    public DictionaryManager getDictionaryManager() {
        return dictionaryManager;
    }

    public DictionaryStore getDictionaryStore() {
        return dictionaryStore;
    }

    public Tracker getTracker() {

        // The tracker is created on first request and reused afterwards, so all callers share one
        // tracker.
        if (tracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            tracker = analytics.newTracker(R.xml.analytics);
        }

        return tracker;
    }
}
