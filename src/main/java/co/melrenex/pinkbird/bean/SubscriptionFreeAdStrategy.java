/*
 * Tells the ad library to drop ads when the user counts as subscribed.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.base.billing.BillingManager;

import com.zalsabex.android.ad.format.AdSource;

public class SubscriptionFreeAdStrategy implements AdSource {
  @Override
  public boolean freeAd() {
    // The static flag is read first, so isSubscribed runs only when that flag is false.
    return BillingManager.subscribed || BillingManager.isSubscribed(App.context);
  }
}
