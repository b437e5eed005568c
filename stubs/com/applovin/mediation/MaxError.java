package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad error (ads SDK, not served); the stand-in ads never fail. */
public interface MaxError {
}
