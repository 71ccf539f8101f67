/*
 * Called when a purchase flow ends, with its result and the purchase.
 */
package unnamed;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase info);
}
