// Stand-in for com.android.billingclient.api.BillingClient of Google Play Billing Library 1.x,
// which no registry serves. It is a local store: it sells every product it is asked about at one
// price and answers UNPAID: a purchase flow ends with USER_CANCELED and nothing is owned. Only a
// test's own call to setPaid(true) makes purchase flows complete and the bought items owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    /** The price of every product of this store. */
    static final String PRICE = "$0.99";
    static final String PRICE_CURRENCY_CODE = "USD";

    private static boolean paid = false;
    private static final List<Purchase> purchases = new ArrayList<>();

    /**
     * For tests only. true: every purchase flow is paid and its item owned from then on; false:
     * no purchase flow is paid and nothing is owned.
     */
    public static void setPaid(boolean paid) {
        synchronized (purchases) {
            BillingClient.paid = paid;
            if (!paid) {
                purchases.clear();
            }
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType(), PRICE, PRICE_CURRENCY_CODE));
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        List<Purchase> bought = new ArrayList<>();
        synchronized (purchases) {
            if (paid) {
                Purchase purchase = new Purchase(params.getSku(), params.getSkuType());
                purchases.add(purchase);
                bought.add(purchase);
            }
        }
        if (bought.isEmpty()) {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, bought);
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkuType().equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }
}
