package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config settings: with no server there is nothing to fetch, so the
 * fetch interval is accepted and not kept.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
