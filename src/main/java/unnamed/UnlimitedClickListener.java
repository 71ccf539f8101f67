/*
 * Forwards a click on the unlimited row to its radio button, but only while that button is
 * enabled.
 */
package unnamed;

import android.view.View;

class UnlimitedClickListener implements View.OnClickListener {
	final BillingFragment fragment;

	UnlimitedClickListener(BillingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		if (fragment.unlimitedButton.isEnabled()) {
    	    	    	fragment.unlimitedButton.setChecked(true);
    	   }
	}
}
