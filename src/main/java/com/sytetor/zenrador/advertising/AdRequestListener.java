/*
 * Callback interface with one method, called to request a full-screen ad.
 */
package com.sytetor.zenrador.advertising;

public interface AdRequestListener {
    void onRequestFullScreenAd();
}
