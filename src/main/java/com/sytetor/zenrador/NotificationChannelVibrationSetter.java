/*
 * Static wrapper that turns vibration on or off for a notification channel.
 */
package com.sytetor.zenrador;

import android.app.NotificationChannel;

public abstract class NotificationChannelVibrationSetter {

    public static void setVibrationEnabled(NotificationChannel channel, boolean enableVibration) {
        channel.enableVibration(enableVibration);
    }
}
