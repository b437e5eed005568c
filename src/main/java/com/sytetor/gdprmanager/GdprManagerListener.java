package com.sytetor.gdprmanager;

/**
 * Told when the manager knows whether the user is covered and which consents are set.
 */
public interface GdprManagerListener {
    void onInitializationComplete();
}
