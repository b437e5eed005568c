/*
 * Holds one static method with an empty body that does nothing.
 */
package com.sytetor.zenrador;

public abstract class NoOpUtil {

    public static void noOp() {
    }
}
