package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dortavan.btcticker.TickerApp;

class AlertItemClickListener implements AdapterView.OnItemClickListener {
	
	final AlertListFragment fragment;
	
	AlertItemClickListener(AlertListFragment fragment) {
		this.fragment = fragment;
	}

    /**
     * id is the alert id from getItemId. Details open only when the menu is enabled, the alert
     * exists and no request for it is pending.
     */
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
    	if(fragment.getTickerActivity().isMenuEnabled()) {
    		Alert alert = fragment.repository.findAlert(fragment.market, id);
    		if (alert != null && !TickerApp.instance.getPendingRequests().contains(alert.getId())) {
    			fragment.getTickerActivity().showFragment(AlertScreen.ALERT_DETAIL,
    				AlertDetailFragment.createAlertArgs(alert.getId(), alert.getMarketId()), true);
    		}
    	}
    }
}
