/*
 * Persists a single boolean under key "IsPurchase" in the private SharedPreferences file
 * "inAppPurchase". With a null Context, reads return false and writes are dropped.
 */
package com.zenrolio.statussaver.InAppPurchase;

import android.content.Context;

public class PurchaseStore {
    Context context;
    public PurchaseStore(Context context) {
        this.context=context;
    }
    String purchaseKey = "IsPurchase";

    public boolean isPurchased() {
        if(context!=null) {
            return context.getSharedPreferences("inAppPurchase",
                    Context.MODE_PRIVATE).getBoolean(purchaseKey, false);
        }
        return false;
    }

    public void setPurchased(boolean isPurchased) {
        if(context!=null)
             context.getSharedPreferences("inAppPurchase",Context.MODE_PRIVATE).
                edit().putBoolean(purchaseKey,isPurchased).apply();

    }
}
