/*
 * Returns the PendingIntent that a RemoteAction fires when the user triggers it.
 */
package com.sytetor.zenrador;

import android.app.PendingIntent;
import android.app.RemoteAction;

public abstract class RemoteActionIntentGetter {

    public static PendingIntent getActionIntent(RemoteAction action) {
        return action.getActionIntent();
    }
}
