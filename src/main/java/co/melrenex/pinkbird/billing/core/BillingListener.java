package co.melrenex.pinkbird.billing.core;

/**
 * Results of BillingManager: whether the user is subscribed after a purchase or a check, and the
 * Play Billing response code of a purchase flow (0 = OK).
 */
public interface BillingListener {
    void onSubscribeResult(boolean success);

    /**
     * This also receives the setup response code when billing could not connect.
     */
    void onPurchaseResult(int result);
}
