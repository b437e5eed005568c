/*
 * Sends analytics events to Firebase Analytics and the Facebook App Events logger, but only when
 * the consent manager is initialized and the user has consented to the purpose named by the
 * analytics_consent_purpose string resource. If the consent manager is not yet initialized, the
 * call is dropped in the same way as when consent is missing, not queued. Both sinks receive the
 * same event name with action and label entries.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.zenrador.common.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsLogger {
    public static void logAnalyticsEvent(Context context, String eventName, String action, String label) {
        if (GdprManager.isInitialized()) {
            // The purpose key comes from a resource, so every method must resolve it through a
            // Context before checking consent.
            if (!GdprManager.hasGivenConsentFor(context.getString(R.string.analytics_consent_purpose))) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("label", label);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            Bundle bundle2 = new Bundle();
            bundle2.putString("action", action);
            bundle2.putString("label", label);
            appEventsLogger.logEvent(eventName, bundle2);
        }
    }

    public static void logEventWithValue(Context context, String eventName, String action, String label, long value) {
        if (GdprManager.isInitialized()) {
            if (!GdprManager.hasGivenConsentFor(context.getString(R.string.analytics_consent_purpose))) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("label", label);
            // Firebase gets the value as a bundle entry, while the Facebook logger takes it as its
            // separate numeric argument below, so bundle2 holds only action and label.
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            Bundle bundle2 = new Bundle();
            bundle2.putString("action", action);
            bundle2.putString("label", label);
            appEventsLogger.logEvent(eventName, value, bundle2);
        }
    }

    public static void logScreenView(Activity activity, String name) {
        if (GdprManager.isInitialized()) {
            if (!GdprManager.hasGivenConsentFor(activity.getString(R.string.analytics_consent_purpose))) {
                return;
            }
            // The name serves as both screen name and class override for Firebase; Facebook has no
            // equivalent call, so a custom screen_view event carries the name under the screen
            // key.
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, name, name);
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(activity);
            Bundle bundle = new Bundle();
            bundle.putString("screen", name);
            appEventsLogger.logEvent("screen_view", bundle);
        }
    }
}
