/*
 * Runnable that clears the billing helper's active request when it runs.
 */
package unnamed;

class RefreshRunnable2 implements Runnable {
  final BillingFragment parent;

  RefreshRunnable2(final BillingFragment billingFragment) {
    this.parent = billingFragment;
  }

  @Override
  public void run() {
    parent.billing.clearActiveRequest();
  }
}
