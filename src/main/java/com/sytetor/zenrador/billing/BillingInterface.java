package com.sytetor.zenrador.billing;

import android.app.Activity;

/**
 * The billing service as the screens see it: connect, ask ownership, follow the activity's life.
 */
public interface BillingInterface {
    boolean isPurchased(Product product);

    void setInitializationListener(InitializationListener listener);

    void connect(Activity activity);

    void onPause();

    void onResume();

    void onDestroy();
}
