/*
 * Reports whether an object is a RecoverableSecurityException; null yields false.
 */
package com.sytetor.zenrador;

import android.app.RecoverableSecurityException;

public abstract class RecoverableSecurityExceptionCheck {

    public static boolean isRecoverableSecurityException(Object object) {
        return object instanceof RecoverableSecurityException;
    }
}
