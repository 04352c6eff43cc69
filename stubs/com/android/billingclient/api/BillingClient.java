// Stand-in for com.android.billingclient.api.BillingClient of Google Play Billing Library 1.x,
// which no registry serves. It is a local store: it sells every product it is asked about at one
// price and answers UNPAID: nothing is owned and a purchase flow ends with USER_CANCELED. Only a
// test's own call to setPaid(...) makes products paid: owned, and their purchase flows complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** Paid products: sku to sku type. */
    private static final Map<String, String> paidSkus = new HashMap<>();

    /**
     * For tests only: from now on the user has paid for exactly these products of this type (none
     * when no sku is given).
     */
    public static void setPaid(String skuType, String... skus) {
        synchronized (paidSkus) {
            paidSkus.clear();
            for (String sku : skus) {
                paidSkus.put(sku, skuType);
            }
        }
    }

    private static boolean isPaid(String sku, String skuType) {
        synchronized (paidSkus) {
            return skuType != null && skuType.equals(paidSkus.get(sku));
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
            // There is no check for a missing listener here, unlike the real build(), which
            // throws.
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // Setup is reported within this call. The real client reports it later, on the main
        // thread.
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
            details.add(new SkuDetails(sku, PRICE, PRICE_CURRENCY_CODE));
        }
        // The answer comes within the call at one fixed price. The real client answers later, with
        // each product's own price.
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (isPaid(params.getSku(), params.getSkuType())) {
            List<Purchase> bought = new ArrayList<>();
            bought.add(new Purchase(params.getSku()));
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, bought);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (paidSkus) {
            for (Map.Entry<String, String> paid : paidSkus.entrySet()) {
                if (paid.getValue().equals(skuType)) {
                    owned.add(new Purchase(paid.getKey()));
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }
}
