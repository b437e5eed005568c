package com.sytetor.zenrador;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * On a failed consent info update, passes the FormError to ZenraDor.applyConsentFormResult with
 * the stored activity and app.
 */
public final class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final ZenraDor activity;
    public final ZenraDorFreeApplication app;

    public ConsentInfoFailureListener(ZenraDor activity, ZenraDorFreeApplication app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        ZenraDor.applyConsentFormResult(activity, app, formError);
    }
}
