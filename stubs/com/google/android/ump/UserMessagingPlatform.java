package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the consent-form service (Google UMP, not served): updates succeed and forms dismiss with no error. */
public final class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return (activity, parameters, onSuccess, onFailure) -> onSuccess.onConsentInfoUpdateSuccess();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
