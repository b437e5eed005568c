package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service (Play Billing, not served here), for the app's own
 * billing package: it connects at once, sells nothing and answers "not purchased". Only a test's
 * own call to setOwnedForTest marks a product owned.
 */
public final class BillingClient {
    private static final Set<String> owned = new HashSet<>();

    public interface BillingClientStateListener {
        void onBillingSetupFinished(boolean success);
    }

    public BillingClient(Context context) {
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(true);
    }

    public boolean isPurchased(String productId) {
        synchronized (owned) {
            return owned.contains(productId);
        }
    }

    /** The purchase flow: nothing is sold, so the answer is always "not purchased". */
    public boolean launchBillingFlow(Activity activity, String productId) {
        return false;
    }

    public static void setOwnedForTest(String productId, boolean isOwned) {
        synchronized (owned) {
            if (isOwned) owned.add(productId); else owned.remove(productId);
        }
    }
}
