/*
 * Supplies one market's alerts from the repository to the list and binds each row through an
 * AlertViewHolder. It also handles swipe deletion with undo. deleteItems removes each swiped alert
 * from the repository, sends a DELETE request if the alert was enabled, and queues the alert in
 * pendingDeletes with a shared expiry while the undo bar shows the count. onUndo puts back every
 * unexpired queued alert, disabled. ExpiryRunnable drops expired entries. startUndoTimer hides the
 * bar and schedules ClearPendingRunnable to empty the queue. The fragment is held only weakly, and
 * steps that need it are skipped once it is gone.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlertListAdapter extends BaseAdapter implements DismissCallback, UndoCallback {

	private LayoutInflater inflater;
	/**
	 * Only loadAlerts reassigns this list. The constructor calls loadAlerts, so getCount, getItem
	 * and getView never see it unset.
	 */
	private List alerts;
	Market market;
	WeakReference fragment;
	/**
	 * Used both as the lifetime of a pending delete and as the delay before expireRunnable runs.
	 */
	private long undoDelayMs;
	
	private CompoundButton.OnCheckedChangeListener switchListener = new AlertSwitchListener(this);
	private MessageFormat undoMessageFormat = new MessageFormat(TickerApp.instance.getString(R.string.undo_msg_x_alerts_deleted));
	/**
	 * Holds pairs of (expiry in millis, alert) that undo can still restore. Every access
	 * synchronizes on this list, including ClearPendingRunnable.
	 */
	List pendingDeletes = new LinkedList();
	
	public AlertListAdapter(AlertListFragment fragment, Market market) {
		this.market = market;
		this.fragment = new WeakReference(fragment);
		inflater = fragment.getActivity().getLayoutInflater();
		undoDelayMs = fragment.getResources().getInteger(R.integer.undobar_hide_delay);
		loadAlerts();
	}

	protected void loadAlerts() {
		alerts = TickerApp.instance.getRepository().getAlerts(market);
		notifyDataSetChanged();
	}

	public int getCount() {
		return alerts.size();
	}

	public Object getItem(int position) {
		return alerts.get(position);
	}

	/**
	 * The alert's id is the row id. AlertItemClickListener looks the alert up by this id.
	 */
	public long getItemId(int position) {
		return ((Alert)alerts.get(position)).getId();
	}

	public boolean isEmpty() {
		return alerts.isEmpty();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Alert alert = (Alert) alerts.get(position);
		boolean requestPending = isRequestPending(alert.getId());
		
		AlertViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lvi_alerts, parent, false);
			// The holder is set as the tag of both the row and its switch, so AlertSwitchListener
			// can reach the bound alert from the switch alone.
			holder = new AlertViewHolder(this);
			holder.marker = (LinearLayout) convertView.findViewById(R.id.ll_marker);
	        holder.symbolSound = (ImageView) convertView.findViewById(R.id.iv_symbol_sound);
			holder.priceOrDelta = (TextView) convertView.findViewById(R.id.tv_price_or_delta);
			holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.activeSwitch = (Switch) convertView.findViewById(R.id.btn_active);
			holder.activeSwitch.setOnCheckedChangeListener(switchListener);
			holder.activeSwitch.setTag(holder);
	    	convertView.setTag(holder);
	    } else {
	        holder = (AlertViewHolder) convertView.getTag();
	    }
		
		holder.position = position;
		// Reassigned on every bind, because a recycled row may now show a different alert.
		holder.alert = alert;
		// The switch stays disabled while a request for this alert is pending. The reload after
		// the request result enables it again.
		holder.activeSwitch.setEnabled(!requestPending);
        holder.symbolSound.setImageResource(alert.getNotificationStyle().getSoundResId());
        switch (alert.getType()) {
	        case CHANGE: {
	        	ChangeAlert ca = (ChangeAlert)alert;
				holder.marker.setBackgroundResource(ca.getDirection().getBackgroundResId());
	        	holder.priceOrDelta.setText(market.formatSigned(ca.getDelta(), ca.getDirection(), true, false));
	        	holder.unit.setText(ca.getInterval().getLabel(Market.forId(alert.getMarketId())));
		        	break;
	        }	case HIT: {
	        	HitAlert ha = (HitAlert)alert;
				holder.marker.setBackgroundResource(R.drawable.bg_lvi_highlight_blue);
	        	holder.priceOrDelta.setText(market.formatPrice(ha.getPrice(), false));
	        	holder.unit.setText(market.getPairName());
	        	break;
	        }	default : {
	        	Preconditions.unreachable();
	        	break;
	        }
         }
        // This comes after holder.alert is set. If it fires the switch listener, the listener sees
        // the alert's state already matches the switch and returns, so binding never starts a
        // request.
        holder.activeSwitch.setChecked(alert.isEnabled());
		return convertView;
	}

	static boolean isRequestPending(long alertId) {
		return TickerApp.instance.getPendingRequests().contains(alertId);
	}

	/**
	 * The alert is removed locally in every case. Only an alert that was enabled also gets a
	 * DELETE request.
	 */
	private void deleteAlert(Alert alert) {
		TickerApp.instance.getRepository().removeAlert(market, alert.getId());
		if (alert.isEnabled()) {
			new AlertRequestTask(AlertRequestType.DELETE_ALERT, alert, null, AlertScreen.ALERT_LIST)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Keeps the alert in the repository but disabled, then sends DELETE. Does nothing if the alert
	 * is already disabled.
	 */
	void disableAndDelete(Alert alert) {
		if (alert.isEnabled()) {
			alert.setEnabled(false);
			TickerApp.instance.getRepository().updateAlert(market, alert);
			new AlertRequestTask(AlertRequestType.DELETE_ALERT, alert, null, AlertScreen.ALERT_LIST)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * Sends CREATE only for an alert that is still disabled, and only when the connectivity check
	 * passes. Otherwise no request starts.
	 */
	static void createAlert(Alert alert) {
		if (!alert.isEnabled() && TickerActivity.checkConnectivity()) {
			new AlertRequestTask(AlertRequestType.CREATE_ALERT, alert, null, AlertScreen.ALERT_LIST)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void deleteItems(ListView listView, int[] positions) {
		try {
			for (int position : positions) {
				// Positions count the header view the fragment adds, so list position 1 is alerts
				// index 0.
				Alert alert = (Alert)getItem(position - 1);
				if (alert == null) continue;
				queueDelete(alert);
				deleteAlert(alert);
			}
		} catch (IndexOutOfBoundsException e) {
			// ignore positions outside the list
		}
		// Runs even when an out-of-range position ended the loop early, so the rows already
		// deleted disappear from the list.
		loadAlerts();
	}

	/**
	 * Adds item to pending deletes and shows undo bar 
	 */
	private void queueDelete(Alert alert) {
		// Cancels a clear scheduled by startUndoTimer, which would otherwise wipe this new delete
		// and make it impossible to undo.
		TickerApp.mainHandler.removeCallbacks(clearRunnable);
		synchronized(pendingDeletes) {
			AlertListFragment f = (AlertListFragment) fragment.get();
			if (f != null) {
				long now = System.currentTimeMillis();
				long expiry = now + undoDelayMs;
				removeExpired(now);
				// Every queued entry gets the newest expiry, so a batch expires together. Example:
				// with undoDelayMs 3000, deletes at t=0 and t=2000 both expire at 5000, and the
				// bar shows 2.
				pendingDeletes.add(new Pair(expiry, alert));
				Iterator it = pendingDeletes.iterator();
				while(it.hasNext()) {
					Pair p = (Pair) it.next();
					p.first = expiry;
				}
				f.undoBar.show(false, undoMessageFormat.format(new Object[]{pendingDeletes.size()}), null);
				// Earlier posts are not removed. The one from t=0 still runs at 3000, but it
				// removes nothing because the expiries were pushed to 5000.
				TickerApp.mainHandler.postDelayed(expireRunnable, undoDelayMs);
			}
		}
	}
	/**
	 * Removes expired pending deletes
	 */
	private Runnable expireRunnable = new ExpiryRunnable(this);

	/**
	 * Removes entries whose expiry is at or before now. The lock is reentrant, so queueDelete and
	 * onUndo can call this while already holding it.
	 */
	void removeExpired(long now) {
		synchronized(pendingDeletes) {
			Iterator it = pendingDeletes.iterator();
			while(it.hasNext()) {
				Pair p = (Pair) it.next();
				if ((Long)p.first <= now)
					it.remove();
			}
		}
	}

	/**
	 * Undo clicked. Re-add all pending items
	 */
	public void onUndo(Parcelable token) {
		TickerApp.mainHandler.removeCallbacks(clearRunnable);
		synchronized(pendingDeletes) {
			// Only deletes whose undo time has not passed are restored.
			removeExpired(System.currentTimeMillis());
			if(!pendingDeletes.isEmpty()) {
				List alerts = new ArrayList(pendingDeletes.size());
				Iterator it = pendingDeletes.iterator();
				while(it.hasNext()) {
					Pair p = (Pair)it.next();
					Alert a = (Alert) p.second;
					// Restored alerts come back disabled, because an alert that was enabled
					// already had a DELETE request sent for it.
					a.setEnabled(false);
					alerts.add(a);
				}
				pendingDeletes.clear();
				TickerApp.instance.getRepository().addAlerts(market, alerts);
				loadAlerts();
				AlertListFragment f = (AlertListFragment) fragment.get();
				if (f != null) {
					((ListView)f.getView().findViewById(android.R.id.list)).smoothScrollToPosition(1000);
				}
			}
		}
	}
	/**
	 * Hides the undo bar and clears pending deletes after 2 secs
	 */
	public void startUndoTimer() {
		TickerApp.mainHandler.removeCallbacks(clearRunnable);
		AlertListFragment f = (AlertListFragment) fragment.get();
		if (f != null) {
			f.undoBar.hide(false);
			TickerApp.mainHandler.postDelayed(clearRunnable, 2000);
		}
	}
	private Runnable clearRunnable = new ClearPendingRunnable(this);
}
