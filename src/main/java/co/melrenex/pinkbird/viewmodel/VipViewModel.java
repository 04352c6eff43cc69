/*
 * Drives a subscription page for the "no_ads_1month" product. querySubscription asks
 * BillingManager for the product details, and onSkuDetailsResponse fills the price fields and
 * flags used by data binding. The state LiveData tracks loading, failure, sign-out and cancel;
 * Restore signs in through GoogleLoginHelper and queries again after a successful sign-in.
 * setBillingManager must be called before querySubscription, onSubscribeClick, disconnectBilling
 * or isSubscribed, because those methods use the manager without a null check. The state LiveData
 * is written with setValue, so every callback that changes it must arrive on the main thread.
 */
package co.melrenex.pinkbird.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.text.TextUtils;
import android.view.View;

import co.melrenex.auth.google.GoogleLoginCallback;
import co.melrenex.auth.google.GoogleLoginHelper;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.billing.core.BillingListener;
import co.melrenex.pinkbird.base.billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

public class VipViewModel extends ViewModel
        implements GoogleLoginCallback, BillingListener, SkuDetailsResponseListener {
    private ObservableField<String> priceText = new ObservableField<>();
    private ObservableField<String> currencyText = new ObservableField<>();
    private BillingManager billingManager;
    private GoogleLoginHelper navigator;
    private MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
    // 0 loading, 1 failed, 2 loaded, 3 signed out, 4 canceled
    private MutableLiveData<Integer> state = new MutableLiveData<>();
    private ObservableBoolean priceAvailable = new ObservableBoolean(false);
    private ObservableBoolean loading = new ObservableBoolean(false);
    private ObservableBoolean vip = new ObservableBoolean(false);
    private String fromPage = "TabHome";
    /**
     * Set once the success event has been logged, so it is logged at most once per ViewModel.
     */
    boolean successTracked = false;
    /**
     * Running sum of subscribe results: +1 for each success and -1 for each failure. The event is
     * logged the first time the sum equals 0 after a result, for example after a failure and then
     * a success (-1, then 0).
     */
    int pendingCount = 0;

    public void setNavigator(GoogleLoginHelper helper) {
        this.navigator = helper;
    }

    public void setBillingManager(BillingManager billingManager) {
        this.billingManager = billingManager;
        // Registers this ViewModel as the manager's listener, so billing results reach the
        // callbacks below.
        billingManager.setListener(this);

    }

    public void querySubscription() {
        // State stays 0 until onSkuDetailsResponse sets it to 2.
        state.setValue(0);
        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, Collections.singletonList(
                "no_ads_1month"), this);
    }

    @Override
    public void onSubscribeResult(boolean success) {
        resultLiveData.setValue(success);
        vip.set(success);
        pendingCount += success? 1 : -1;
        if (pendingCount == 0 && !successTracked) {
            successTracked = true;
            AnalyticsLogger.logEventWithParam(App.context, "Page_Vip_Subscribe_Succeed", "FromPage", fromPage);
        }
    }

    @Override
    public void onPurchaseResult(int result) {
        state.setValue(2);
        // Example: result 0 clears loading. Any other result marks the price unavailable and sets
        // loading to true.
        boolean success = result == 0;
        if (!success) {
            priceAvailable.set(false);
        }
        loading.set(!success);
    }

    public ObservableField<String> getPrice() {
        return priceText;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        // A non-zero code still ends the loading state but marks the price unavailable and keeps
        // the connection open.
        state.setValue(2);
        if (responseCode != 0) {
            priceAvailable.set(false);
            return;
        }
        // On success the connection is ended before the list is read. An empty or null list leaves
        // the price fields unchanged.
        disconnectBilling();
        if (skuDetailsList == null || skuDetailsList.size() <= 0) {
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            // Only the first entry for the product is used. If no entry matches, priceAvailable
            // keeps its previous value.
            if (details != null && TextUtils.equals(details.getSku(),
                    "no_ads_1month")) {
                priceAvailable.set(true);
                priceText.set(details.getPrice());
                currencyText.set(details.getPriceCurrencyCode());
                break;
            }
        }

    }

    public void disconnectBilling() {
        billingManager.endConnection();
    }

    public boolean isSubscribed() {
        return billingManager.isSubscribed();
    }

    public void release() {
        // Does nothing when no BillingManager was set.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    public void onSubscribeClick(View view) {
        // Refreshed on each click, so a later success event carries the page of the most recent
        // click. The field's initial value applies only before the first click.
        fromPage = getFromPage(view.getContext());
        AnalyticsLogger.logEventWithParam(view.getContext(), "Page_Vip_Click_Subscribe", "FromPage", fromPage);
        billingManager.launchPurchase("no_ads_1month", BillingClient.SkuType.SUBS);
    }

    /**
     * Example: an Activity started with FromPage "LaunchLogMore" gives that string. A context that
     * is not an Activity, or a missing or empty extra, gives "Tabme".
     */
    public static String getFromPage(Context context) {
        String fromPage = null;
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            fromPage = intent == null? null : intent.getStringExtra("FromPage");
            if (!TextUtils.isEmpty(fromPage)) {
                return fromPage;
            }
        }
        return "Tabme";
    }

    public void onRestoreClick(View view) {
        // Does nothing until setNavigator has been called.
        if (navigator == null) {
            return;
        }
        state.setValue(0);
        // The sign-in outcome comes back through onSuccess, onError or onSignOut.
        navigator.signIn(this);
    }

    public ObservableBoolean getPriceAvailable() {
        return priceAvailable;
    }

    public ObservableBoolean getLoadingState() {
        return loading;
    }

    public ObservableBoolean getVip() {
        return vip;
    }

    @Override
    public void onError(String message) {
        state.setValue(1);
    }

    @Override
    public void onSuccess(String id, String email, String displayName, String photoUrl) {
        // State 2 lasts only until querySubscription sets it back to 0 on the next line.
        state.setValue(2);
        querySubscription();
    }

    @Override
    public void onSignOut(boolean isAfterDisconnect) {
        state.setValue(3);
    }

    public MutableLiveData<Integer> getStateLiveData() {
        return state;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result is not forwarded to the sign-in helper. Any other result is forwarded
        // only when a navigator is set.
        if (resultCode == Activity.RESULT_CANCELED) {
            state.setValue(4);
        } else if (navigator != null) {
            navigator.onActivityResult(requestCode, resultCode, data);
        }
    }

}
