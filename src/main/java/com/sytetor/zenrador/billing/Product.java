package com.sytetor.zenrador.billing;

import android.content.Context;

/**
 * What the store sells: the full version, without ads.
 */
public enum Product {
    FULL_VERSION("full_version");

    public final String sku;

    Product(String sku) {
        this.sku = sku;
    }

    public static Product currentProduct(Context context) {
        return FULL_VERSION;
    }
}
