package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: events go to the log.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FirebaseAnalytics", name + " " + params);
    }

    /**
     * Both setters do nothing; Firebase records the screen or toggles collection.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
