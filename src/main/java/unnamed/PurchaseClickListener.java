/*
 * Handles the purchase button. With an active license it shows the rate-app dialog; otherwise it
 * buys the item for whichever plan button is checked, trying unlimited, then annual, then monthly.
 * With none checked, nothing happens.
 */
package unnamed;

import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
  final BillingFragment parent;

  PurchaseClickListener(final BillingFragment billingFragment) {
    this.parent = billingFragment;
  }

  @Override
  public void onClick(View v) {
    LicenseStatus status = parent.billing.getLicenseStatus();
    if (status.isActive()) {
      Preconditions.checkTrue(status != LicenseStatus.PAID_LIFETIME);
      RateAppDialog.showDialog(parent.getFragmentManager());
    } else if (parent.unlimitedButton.isChecked()) {
      parent.billing.purchaseItem("lifetime_full_license");
    } else if (parent.annualButton.isChecked()) {
      parent.billing.purchaseItem("annual_subscription");
    } else if (parent.monthlyButton.isChecked()) {
      parent.billing.purchaseItem("monthly_subscription");
    }
  }
}
