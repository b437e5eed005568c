/*
 * Implemented by the host activity to learn that the definition dialog has closed.
 */
package com.sytetor.zenrador.definition;

public interface DefinitionDialogListener {
    public void onDialogClosed();
}
