package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the consent-form service's consent state (Google UMP, not served). */
public interface ConsentInformation {

    /**
     * Only member declared; the UMP interface also reports consent status.
     */
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
