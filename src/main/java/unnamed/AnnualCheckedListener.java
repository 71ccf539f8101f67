/*
 * Keeps the billing plan buttons exclusive: when the annual button becomes checked, the monthly
 * and unlimited buttons are unchecked, while unchecking does nothing.
 */
package unnamed;

import android.widget.CompoundButton;

class AnnualCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final BillingFragment parent;

  AnnualCheckedListener(final BillingFragment billingFragment) {
    this.parent = billingFragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean b) {
    if (b) {
      parent.monthlyButton.setChecked(false);
      parent.unlimitedButton.setChecked(false);
    }
  }
}
