/*
 * Forwards a consent form dismissal to ZenraDorFreeApplication.handleConsentFormResult, passing
 * the FormError together with the application and the FragmentActivity stored at construction, so
 * the result is handled in the context that showed the form.
 */
package com.sytetor.zenrador;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ZenraDorConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final ZenraDorFreeApplication app;
    public final FragmentActivity activity;

    public ZenraDorConsentDismissListener(ZenraDorFreeApplication app, FragmentActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        ZenraDorFreeApplication.handleConsentFormResult(app, activity, formError);
    }
}
