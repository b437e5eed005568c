/*
 * Static wrapper that turns light signalling on or off for a notification channel.
 */
package com.sytetor.zenrador;

import android.app.NotificationChannel;

public abstract class NotificationChannelLightsSetter {

    public static void setLightsEnabled(NotificationChannel channel, boolean enableLights) {
        channel.enableLights(enableLights);
    }
}
