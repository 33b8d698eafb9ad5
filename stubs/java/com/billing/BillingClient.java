// Stand-in for the app store's billing service, which is not rebuilt: every purchase answers
// unpaid.
package com.billing;

import android.app.Activity;

public class BillingClient {
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static BillingClient instance = new BillingClient();

    public static BillingClient getInstance() {
        return instance;
    }

    public static void setInstance(BillingClient client) {
        instance = client;
    }

    public void launchPurchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
