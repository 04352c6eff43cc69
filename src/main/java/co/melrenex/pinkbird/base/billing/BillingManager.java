/*
 * Wraps a Play Billing client for one activity. connect() or any request opens the connection when
 * needed, and a successful setup first refreshes the subscription state through queryPurchases
 * before the pending request runs. Purchase results arrive in onPurchasesUpdated and, like the
 * owned-purchase check, go to the optional BillingListener. setSubscribed keeps both static flags
 * and the preferences entry equal, so isSubscribed(Context) can answer without a connection. After
 * a failed setup, requests still run, but they report the stored setup response instead of calling
 * the client.
 */
package co.melrenex.pinkbird.base.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import co.melrenex.pinkbird.billing.core.BillingListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Google Play Billing wrapper for the "no_ads_1month" subscription. The last known answer is kept
 * in the static isVip/subscribed flags and in preferences for isSubscribed(Context).
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Only a purchase with exactly this SKU counts in hasSubscription.
     */
    private static final String SUBSCRIPTION_SKU = "no_ads_1month";
    private static final String PREFS_NAME = "billing";
    private static final String KEY_SUBSCRIBED = "subscribed";

    /**
     * Both flags are static, so every BillingManager instance shares them until the process ends;
     * setSubscribed writes them together with the preference.
     */
    public static boolean isVip = false;
    public static boolean subscribed = false;

    private final Activity activity;
    private final BillingClient billingClient;
    private BillingListener listener;
    private boolean connected = false;
    /**
     * Code of the last setup attempt; requests that run after a setup that was not OK pass it on
     * as their result.
     */
    private int setupResponse = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, String base64PublicKey) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Seeds the flags from the stored answer, so they hold the last known state before any
        // connection exists.
        isVip = isSubscribed(activity);
        subscribed = isVip;
    }

    public static boolean isSubscribed(Context context) {
        // Reads only the stored answer, so it needs neither a connection nor an instance; it is
        // false until setSubscribed has written it once.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SUBSCRIBED, false);
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void connect() {
        // A null request only opens the connection; on success the setup callback still checks
        // owned purchases.
        executeServiceRequest(null);
    }

    public void disconnect() {
        endConnection();
    }

    public void endConnection() {
        // Clearing the flag first makes the next request start a new connection instead of using
        // the closed client.
        connected = false;
        billingClient.endConnection();
    }

    public void destroy() {
        // With the listener gone, later purchase or subscription callbacks are skipped by the null
        // checks.
        listener = null;
        endConnection();
    }

    public boolean isSubscribed() {
        // Returns the static flag shared by all instances, not a value of this instance.
        return subscribed;
    }

    public void querySkuDetails(final String skuType, final List<String> skus,
                                final SkuDetailsResponseListener responseListener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Reached only after a setup attempt that was not OK; the caller gets that setup
                // code and null details instead of a query.
                if (!connected) {
                    responseListener.onSkuDetailsResponse(setupResponse, null);
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus).setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    public void launchPurchase(final String sku, final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    if (listener != null) {
                        // Without a connection the listener still gets onPurchaseResult, carrying
                        // the setup code in place of a flow result.
                        listener.onPurchaseResult(setupResponse);
                    }
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(sku).setType(skuType).build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A code other than OK, or a list without the SKU, leaves the stored state as it was; this
        // path can only set it to true.
        if (responseCode == BillingClient.BillingResponse.OK && hasSubscription(purchases)) {
            setSubscribed(true);
            if (listener != null) {
                listener.onSubscribeResult(true);
            }
        }
        // Called for every update, OK or not, after any subscribe callback.
        if (listener != null) {
            listener.onPurchaseResult(responseCode);
        }
    }

    /**
     * Runs the request once the client is connected; when the connection cannot be set up the
     * request still runs and answers with the setup response.
     */
    private void executeServiceRequest(final Runnable request) {
        // Already connected: the request runs at once on the calling thread.
        if (connected) {
            if (request != null) {
                request.run();
            }
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                setupResponse = responseCode;
                // Any code other than OK counts as not connected, and the request below still runs
                // and reports this code.
                connected = responseCode == BillingClient.BillingResponse.OK;
                if (connected) {
                    // Runs before the request, so the subscription state is current when, for
                    // example, launchPurchase starts a flow.
                    queryPurchases();
                }
                if (request != null) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; the next request reconnects through startConnection.
                connected = false;
            }
        });
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // When the query fails, the flags and the preference keep their previous values and the
        // listener is not called.
        if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
            return;
        }
        boolean has = hasSubscription(result.getPurchasesList());
        // Unlike onPurchasesUpdated, this can also set false, for example when the returned list
        // holds no "no_ads_1month" purchase.
        setSubscribed(has);
        if (listener != null) {
            listener.onSubscribeResult(has);
        }
    }

    private static boolean hasSubscription(List<Purchase> purchases) {
        // A null list counts as no subscription.
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (SUBSCRIPTION_SKU.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    private void setSubscribed(boolean value) {
        isVip = value;
        subscribed = value;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background; the static flags are already set, so readers in this
        // process see the new value at once.
        prefs.edit().putBoolean(KEY_SUBSCRIBED, value).apply();
    }
}
