/*
 * Once the AppLovin SDK finishes initializing, passes the stored application and the SDK
 * configuration to ZenraDorFreeApplication.loadInterstitialIfAdFree.
 */
package com.sytetor.zenrador;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final ZenraDorFreeApplication app;

    public AppLovinInitListener(ZenraDorFreeApplication app) {
        this.app = app;
    }

    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        ZenraDorFreeApplication.loadInterstitialIfAdFree(app, configuration);
    }
}
