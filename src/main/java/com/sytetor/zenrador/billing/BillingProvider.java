/*
 * Wraps the billing client so that setup results reach the screen only while it is resumed.
 * connect starts the connection, and its callback stores the result and passes it to
 * deliverSetupResult, which onResume also calls. onPause holds results back, and onDestroy drops
 * the listener and any result still waiting.
 */
package com.sytetor.zenrador.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

/**
 * BillingInterface over the store's billing client. A setup result that arrives while the
 * activity is paused is held until onResume.
 */
public class BillingProvider implements BillingInterface {
    private final BillingClient mClient;
    private InitializationListener mListener;
    /**
     * Starts false, so a result that arrives before the first onResume waits.
     */
    private boolean mResumed = false;
    /**
     * Null means no result is waiting.
     */
    private Boolean mPendingResult;

    private BillingProvider(Activity activity) {
        mClient = new BillingClient(activity.getApplicationContext());
    }

    public static BillingInterface create(Activity activity) {
        return new BillingProvider(activity);
    }

    @Override
    public boolean isPurchased(Product product) {
        return mClient.isPurchased(product.sku);
    }

    @Override
    public void setInitializationListener(InitializationListener listener) {
        mListener = listener;
    }

    @Override
    public void connect(Activity activity) {
        mClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(boolean success) {
                mPendingResult = success;
                deliverSetupResult();
            }
        });
    }

    private void deliverSetupResult() {
        if (mResumed && (mPendingResult != null) && (mListener != null)) {
            boolean success = mPendingResult;
            // Cleared before the call, so each result reaches the listener once. A listener set
            // after the result is served only at the next onResume, because
            // setInitializationListener does not deliver.
            mPendingResult = null;
            mListener.onSetupFinished(success);
        }
    }

    @Override
    public void onPause() {
        mResumed = false;
    }

    @Override
    public void onResume() {
        mResumed = true;
        deliverSetupResult();
    }

    @Override
    public void onDestroy() {
        mListener = null;
        mPendingResult = null;
    }
}
