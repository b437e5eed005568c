package com.applovin.mediation;

/** Stand-in for AppLovin MAX's loaded-ad handle (ads SDK, not served); the app only passes it on. */
public interface MaxAd {
}
