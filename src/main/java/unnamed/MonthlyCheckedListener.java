/*
 * Keeps the billing plan buttons exclusive: when the monthly button becomes checked, the annual
 * and unlimited buttons are unchecked, while unchecking does nothing.
 */
package unnamed;

import android.widget.CompoundButton;

class MonthlyCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final BillingFragment parent;

  MonthlyCheckedListener(final BillingFragment billingFragment) {
    this.parent = billingFragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean b) {
    if (b) {
      parent.annualButton.setChecked(false);
      parent.unlimitedButton.setChecked(false);
    }
  }
}
