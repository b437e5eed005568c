/*
 * Drives the main activity with Robolectric through its menu popup, about dialog,
 * consent-dependent analytics, ad bar and billing screen. start stores the not-reset flag and the
 * user's country, registers the Facebook init provider and builds the activity; menu opens the
 * popup, clicks one item and returns it for checks. Purchase ownership is static, so the
 * full-version test restores it in finally.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxAdView;
import com.sytetor.zenrador.billing.BillingActivity;
import com.sytetor.zenrador.billing.Product;
import com.sytetor.zenrador.billing.PurchaseStore;
import com.sytetor.zenrador.ui.BoardSolver;
import com.sytetor.zenrador.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.core.AppPreferences;

/** The main screen as a user runs it: menu, about and developer reset, consent and analytics, ads and the full version. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void idle() {
        // Runs everything posted to the main looper, so the follow-up work of a click is done
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts ZenraDor after the wizard, for a user whose country is known. */
    private static ActivityController<ZenraDor> start(String country) {
        AppPreferences.setReset(RuntimeEnvironment.getApplication(), false);
        // The country decides whether consent is needed before analytics are sent, as the
        // analytics test shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserCountry", country).apply();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        ActivityController<ZenraDor> main = Robolectric.buildActivity(ZenraDor.class).setup();
        idle();
        return main;
    }

    private static View menu(ZenraDor main, int item) {
        main.findViewById(R.id.menuButton).performClick();
        idle();
        // The menu is a popup window, so its item is found in the latest popup's content and not
        // among the activity's views.
        View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        button.performClick();
        idle();
        return button;
    }

    @Test
    public void menuSwitchesClassicToBoardMode() {
        ZenraDor main = start("US").get();
        // One click on the mode item switches to board mode: the solver fragment becomes a
        // BoardSolver and mode_select is stored as 1.
        assertEquals(main.getString(R.string.switch_to_board), ((TextView) menu(main, R.id.modeButton)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.solverFragment) instanceof BoardSolver);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("mode_select", "0"));
        // The bag item is visible once board mode is on.
        assertEquals(View.VISIBLE, menu(main, R.id.bagButton).getVisibility());
    }

    @Test
    public void developerResetReturnsToTheWizard() {
        ZenraDor main = start("US").get();
        menu(main, R.id.aboutButton);
        View about = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // The reset button starts hidden.
        assertEquals(View.GONE, about.findViewById(R.id.button_reset).getVisibility());
        // Eight taps on the build row reveal the reset button.
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.aboutBuildParent).performClick();
            idle();
        }
        about.findViewById(R.id.button_reset).performClick();
        // Confirms the reset in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        idle();
        assertTrue(main.isFinishing());
        // The finishing activity starts a new ZenraDor; building it from that Intent shows the
        // restarted app going straight to the wizard.
        Intent restart = shadowOf(main).getNextStartedActivity();
        ZenraDor again = Robolectric.buildActivity(ZenraDor.class, restart).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without consent (a covered country and no answer in the consent form) no event goes out; outside it, consent is the default on every start. */
    @Test
    public void analyticsIsSentOnlyWithConsent() {
        // DE needs consent and gets no answer; US runs twice to show that a second start still
        // sends events without any answer.
        for (String country : new String[] {"DE", "US", "US"}) {
            ShadowLog.clear();
            ActivityController<ZenraDor> main = start(country);
            main.get().findViewById(R.id.menuButton).performClick();
            // Sent events are found in the log under the FirebaseAnalytics tag, which is cleared
            // at the start of each pass.
            boolean sent = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("open_menu_button_tapped"));
            assertEquals(country, !country.equals("DE"), sent);
            // Each pass destroys its activity, so the next start is fresh.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void fullVersionStaysLockedAndTheAdBarShows() {
        ActivityController<ZenraDor> controller = start("US");
        ZenraDor main = controller.get();
        assertTrue(menu(main, R.id.getFullVersionButton).isEnabled());
        // The full-version item starts the billing activity, and building it from that Intent
        // opens the purchase offer.
        Intent offer = shadowOf(main).getNextStartedActivity();
        Activity billing = Robolectric.buildActivity(BillingActivity.class, offer).setup().get();
        billing.findViewById(R.id.billingBuyButton).performClick();
        // Without a billing connection the buy button shows the unavailable message.
        assertEquals(billing.getString(R.string.billing_unavailable), ((TextView) billing.findViewById(R.id.billingMessage)).getText().toString());
        // Pausing and resuming makes the main screen check ownership again.
        controller.pause().resume();
        idle();
        assertFalse(PurchaseStore.isFullVersion(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ButtonBar).getVisibility());
        // The ad bar's first child is the ad view.
        assertTrue(((ViewGroup) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof MaxAdView);
        try {
            // Marks the product as owned in the billing client's test store; after the next resume
            // the button bar is gone.
            BillingClient.setOwnedForTest(Product.FULL_VERSION.sku, true);
            controller.pause().resume();
            assertEquals(View.GONE, main.findViewById(R.id.ButtonBar).getVisibility());
        } finally {
            // Ownership in both the billing client and PurchaseStore is static, so both are reset
            // and other tests start locked.
            BillingClient.setOwnedForTest(Product.FULL_VERSION.sku, false);
            PurchaseStore.setOwned(Product.FULL_VERSION, false);
        }
    }
}
