package com.sytetor.zenrador.billing;

/**
 * Told once the billing service connection is set up, or failed to set up.
 */
public interface InitializationListener {
    void onSetupFinished(boolean success);
}
