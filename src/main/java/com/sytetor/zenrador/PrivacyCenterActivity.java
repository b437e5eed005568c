/*
 * Shows the current analytics and ad consent, lets the user reopen the consent form's privacy
 * options, and opens the privacy policy. After the form, ConsentClickListener.onConsentFormResult
 * reads the consents back through the application, stores them in GdprManager and in this screen's
 * own preference, then redraws the status.
 */
package com.sytetor.zenrador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.sytetor.gdprmanager.GdprManager;

/**
 * Shows what the user consented to, opens the consent form's privacy options to change it, and
 * links the privacy policy.
 */
public class PrivacyCenterActivity extends Activity {

    /**
     * Default-preferences key that mirrors the personalized ad consent, and the one the status
     * line reads for ads.
     */
    private static final String AD_CONSENT_KEY = "personalized_ad_consent";

    public static void setAdConsent(boolean adConsent, Context context) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // status redrawn right after already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AD_CONSENT_KEY, adConsent).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_center);
        findViewById(R.id.privacyOptionsButton).setOnClickListener(new ConsentClickListener(this));
        findViewById(R.id.privacyPolicyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ZenraDor.PRIVACY_POLICY_URL)));
            }
        });
        showConsentState();
    }

    private void showConsentState() {
        boolean analytics = GdprManager.hasGivenConsentFor(getString(R.string.permission_app_analytics));
        // Defaults to false, so ads show as refused until setAdConsent has stored an answer.
        boolean ads = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AD_CONSENT_KEY, false);
        TextView status = findViewById(R.id.privacyStatusText);
        status.setText(getString(R.string.privacy_status, getString(analytics ? R.string.consent_given : R.string.consent_refused),
                getString(ads ? R.string.consent_given : R.string.consent_refused)));
    }

    /**
     * Opens the consent form's privacy options; its answer is stored as the app's consents.
     */
    public static class ConsentClickListener implements View.OnClickListener {
        /**
         * Kept so the static result handler can reach this screen again.
         */
        private final PrivacyCenterActivity activity;

        ConsentClickListener(PrivacyCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, new PrivacyCenterConsentDismissListener(this));
        }

        public static void onConsentFormResult(ConsentClickListener listener, FormError formError) {
            PrivacyCenterActivity activity = listener.activity;
            // Requires the application object to be a ZenraDorFreeApplication. The consents come
            // from the values it reads, not from formError.
            ZenraDorFreeApplication app = (ZenraDorFreeApplication) activity.getApplicationContext();
            boolean adConsent = app.hasPersonalAdConsent();
            GdprManager.setConsentGiven(activity.getString(R.string.permission_app_analytics), app.hasAnalyticConsent());
            GdprManager.setConsentGiven(activity.getString(R.string.permission_personalized_advertising), adConsent);
            // Kept in step with GdprManager, because showConsentState reads this preference for
            // the ad line.
            setAdConsent(adConsent, activity);
            activity.showConsentState();
        }
    }
}
