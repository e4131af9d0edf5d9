package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid:
 * nothing is owned and no purchase is made. Only a test's own call to setBought changes that.
 */
public class BillingService {

    private static final Set<String> bought = new HashSet<>();

    /**
     * Asks the store to buy the item; true only when the item is owned afterwards.
     */
    public static boolean purchase(String sku) {
        return isOwned(sku);
    }

    public static boolean isOwned(String sku) {
        return bought.contains(sku);
    }

    /**
     * For tests only.
     */
    public static void setBought(String sku, boolean owned) {
        if (owned)
            bought.add(sku);
        else
            bought.remove(sku);
    }
}
