package com.sytetor.zenrador.billing;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Ownership as the billing service last reported it. Nothing is owned until the service says so.
 */
public abstract class PurchaseStore {
    private static final Set<Product> owned = EnumSet.noneOf(Product.class);

    public static synchronized boolean isFullVersion(Context context) {
        return owned.contains(Product.currentProduct(context));
    }

    public static synchronized void setOwned(Product product, boolean isOwned) {
        if (isOwned) {
            owned.add(product);
        } else {
            owned.remove(product);
        }
    }
}
