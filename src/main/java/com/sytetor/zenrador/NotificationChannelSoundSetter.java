/*
 * Static wrapper that sets the sound URI of a notification channel and the audio attributes used
 * to play it.
 */
package com.sytetor.zenrador;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;

public abstract class NotificationChannelSoundSetter {

    public static void setSound(NotificationChannel channel, Uri sound, AudioAttributes audioAttributes) {
        channel.setSound(sound, audioAttributes);
    }
}
