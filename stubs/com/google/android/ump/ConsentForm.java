package com.google.android.ump;

/** Stand-in for the consent-form service's form (Google UMP, not served). */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
