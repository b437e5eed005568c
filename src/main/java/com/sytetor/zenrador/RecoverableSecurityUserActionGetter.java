/*
 * Returns the RemoteAction that a RecoverableSecurityException offers the user for resolving it.
 */
package com.sytetor.zenrador;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public abstract class RecoverableSecurityUserActionGetter {

    public static RemoteAction getUserAction(RecoverableSecurityException exception) {
        return exception.getUserAction();
    }
}
