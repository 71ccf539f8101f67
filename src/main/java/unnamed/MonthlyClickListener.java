/*
 * Forwards a click on the monthly row to its radio button, but only while that button is enabled.
 */
package unnamed;

import android.view.View;

class MonthlyClickListener implements View.OnClickListener {
	final BillingFragment fragment;

	MonthlyClickListener(BillingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		if (fragment.monthlyButton.isEnabled()) {
    	    	fragment.monthlyButton.setChecked(true);
    	    }
	}
}
