/*
 * When the unlimited option becomes checked, unchecks monthly and annual so only one plan stays
 * selected. Unchecking it changes nothing else.
 */
package unnamed;

import android.widget.CompoundButton;

class UnlimitedCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final BillingFragment fragment;
	
	UnlimitedCheckedListener(BillingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
 			fragment.monthlyButton.setChecked(false);
 			fragment.annualButton.setChecked(false);
		}
	}
}
