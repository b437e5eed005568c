package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's SDK entry point (ads SDK, not served): initialization finishes at once. */
public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
