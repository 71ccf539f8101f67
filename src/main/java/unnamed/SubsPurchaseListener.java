/*
 * Forwards the outcome of a subscription purchase flow to onPurchaseResult, the same path that
 * one-time purchases take.
 */
package unnamed;

class SubsPurchaseListener implements PurchaseFinishedListener {

    final BillingLicenseManager owner;

    SubsPurchaseListener(final BillingLicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase info) {
        owner.onPurchaseResult(result, info);
    }
}
