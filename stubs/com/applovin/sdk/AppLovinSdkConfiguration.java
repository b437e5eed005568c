package com.applovin.sdk;

/** Stand-in for the configuration AppLovin's SDK hands over once initialized (ads SDK, not served). */
public final class AppLovinSdkConfiguration {
}
