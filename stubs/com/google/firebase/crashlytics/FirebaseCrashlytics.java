package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics (crash reporting, not served): it collects and sends nothing. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
