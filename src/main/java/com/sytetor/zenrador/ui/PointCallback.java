/*
 * Callback interface that receives a position as a pair of float coordinates.
 */
package com.sytetor.zenrador.ui;

public interface PointCallback {
    void onPosition(float x, float y);
}
