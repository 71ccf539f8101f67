/*
 * Caches a row's child views together with the alert and position last bound by
 * AlertListAdapter.getView. It is the tag of both the row and its switch.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

 class AlertViewHolder {
     LinearLayout marker;
     ImageView symbolSound;
     TextView priceOrDelta;
     TextView unit;
     Alert alert;
     int position;
     Switch activeSwitch;
 	final AlertListAdapter owner;
 	
 	AlertViewHolder(AlertListAdapter outer) {
		owner = outer;
	}
}
