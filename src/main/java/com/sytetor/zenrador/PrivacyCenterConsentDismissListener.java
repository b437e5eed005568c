/*
 * Forwards a consent form dismissal, with its FormError, to
 * PrivacyCenterActivity.ConsentClickListener.onConsentFormResult, together with the handler stored
 * at construction, so the result reaches the listener that opened the form.
 */
package com.sytetor.zenrador;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class PrivacyCenterConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final PrivacyCenterActivity.ConsentClickListener handler;

    public PrivacyCenterConsentDismissListener(PrivacyCenterActivity.ConsentClickListener handler) {
        this.handler = handler;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        PrivacyCenterActivity.ConsentClickListener.onConsentFormResult(handler, formError);
    }
}
