/*
 * Forwards the outcome of a one-time purchase flow to the manager's onPurchaseResult, which
 * updates inventory and restarts the queue.
 */
package unnamed;

class InAppPurchaseListener implements PurchaseFinishedListener {

    final BillingLicenseManager owner;

    InAppPurchaseListener(final BillingLicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase info) {
        owner.onPurchaseResult(result, info);
    }
}
