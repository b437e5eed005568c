/*
 * Casts any object to RecoverableSecurityException, throwing ClassCastException for any other
 * type.
 */
package com.sytetor.zenrador;

import android.app.RecoverableSecurityException;

public abstract class RecoverableSecurityExceptionCast {

    public static RecoverableSecurityException asRecoverableSecurityException(Object object) {
        return (RecoverableSecurityException)object;
    }
}
