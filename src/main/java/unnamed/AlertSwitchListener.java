/*
 * Handles a row's enable switch, finding the alert through the holder tag. It ignores the change
 * while a request for that alert is pending, or when the switch already matches the alert's state.
 * Without an active license, turning on an alert while two or more are already enabled shows a
 * trial-expired error. The rebind then resets the switch. Otherwise it starts a create, or a
 * disable-and-delete, and disables the switch until a reload.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.dortavan.btcticker.TickerApp;

class AlertSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final AlertListAdapter adapter;
	
	AlertSwitchListener(AlertListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AlertListFragment f = (AlertListFragment) adapter.fragment.get();
		if (f == null) return;
		Switch btn = (Switch)buttonView;
		Alert alert = ((AlertViewHolder)buttonView.getTag()).alert;
		if(AlertListAdapter.isRequestPending(alert.getId()))
		    	return;	// ignore change while a request for the alert is pending
		    if (alert.isEnabled() == btn.isChecked()) return;

		if (btn.isChecked() && !TickerApp.instance.getBilling().getLicenseStatus().isActive() && TickerApp.instance.getRepository().countEnabled(adapter.market) >= 2) {
		    	ErrorDialogFragment.showError(f.getFragmentManager(), ErrorType.TRIAL_EXPIRED);
		    	adapter.notifyDataSetChanged();
	} else {
			if (btn.isChecked()) {
			  	AlertListAdapter.createAlert(alert);
			 } else {
		    	adapter.disableAndDelete(alert);
		    }
		    btn.setEnabled(false);	// cant spam toggle alert
		    adapter.notifyDataSetChanged();
		}
	}
}
