/*
 * Forwards a click on the annual row to its radio button, but only while that button is enabled.
 */
package unnamed;

import android.view.View;

class AnnualClickListener implements View.OnClickListener {
	final BillingFragment fragment;

	AnnualClickListener(BillingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		if (fragment.annualButton.isEnabled()) {
    	    		fragment.annualButton.setChecked(true);
    	    }
	}
}
