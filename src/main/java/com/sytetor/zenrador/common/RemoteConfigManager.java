/*
 * Reads typed values by key from the Firebase Remote Config singleton, which each call fetches
 * again, so callers need no setup here.
 */
package com.sytetor.zenrador.common;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public abstract class RemoteConfigManager {
    public static boolean getBooleanConfig(String key) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return remoteConfig.getBoolean(key);
    }

    public static int getIntConfig(String key) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The long is narrowed with intValue, so a value outside the int range keeps only its low
        // 32 bits.
        Long longValue = remoteConfig.getLong(key);
        return longValue.intValue();
    }

    public static long getLongConfig(String key) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return remoteConfig.getLong(key);
    }
}
