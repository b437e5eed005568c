package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics v4's tracker (old analytics SDK, not served): hits go to the log. */
public class Tracker {
    private String screenName;

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.v("Tracker", screenName + " " + hit);
    }
}
