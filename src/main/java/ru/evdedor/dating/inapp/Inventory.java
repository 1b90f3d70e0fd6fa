package ru.evdedor.dating.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases found by IabHelper.queryInventoryAsync, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** The owned purchase of this SKU, or null when none is owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
