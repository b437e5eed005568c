package com.sytetor.zenrador;

import com.google.android.ump.ConsentInformation;

/**
 * On a successful consent info update, calls ZenraDor.applyGdprConsent with the stored activity
 * and app.
 */
public final class ConsentInfoSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ZenraDor activity;
    public final ZenraDorFreeApplication app;

    public ConsentInfoSuccessListener(ZenraDor activity, ZenraDorFreeApplication app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ZenraDor.applyGdprConsent(activity, app);
    }
}
