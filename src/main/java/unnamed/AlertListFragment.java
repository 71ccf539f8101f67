/*
 * Shows one market's alerts as a card-style list; the market id comes from arguments built by
 * newArguments. onCreateView connects the adapter, swipe handling, undo bar and item clicks. While
 * resumed, the fragment is registered with ServiceLocator, so refresh calls and delete or create
 * results for the list screen reload the adapter. A reload from another thread is posted to the
 * main thread. The progress menu item appears only while requests are pending, and each request
 * start or finish rebuilds the menu.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

public class AlertListFragment extends BaseTickerFragment implements
		RefreshCallback, PurchaseCallback {

	/**
	 * Static, so it is shared by all instances. -1 means nothing is pending; onResume consumes a
	 * value once and resets it.
	 */
	private static int pendingScrollPosition = -1;
	public AlertListAdapter adapter;

	public static Bundle newArguments(long marketId) {
		Bundle bundle = new Bundle();
		bundle.putLong("marketId", marketId);
		return bundle;
	}

	private long getMarketId(Bundle args) {
		if (args != null && args.containsKey("marketId")) {
			return args.getLong("marketId");
		}
		// Used when no market id was passed; Market.forId then receives this value.
		return Alert.NO_VALUE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		repository = TickerApp.instance.getRepository();
		market = Market.forId(getMarketId(getArguments()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alert_list, container,
				false);
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		Resources r = TickerApp.instance.getResources();
		listView.setDivider(r.getDrawable(R.drawable.lv_card_separator));
		// The +0.5f rounds to the nearest pixel: a height of 1.6 becomes 2 rather than being
		// truncated to 1.
		listView.setDividerHeight((int) (r
				.getDimension(R.dimen.card_list_separator_height) + 0.5f));
		// The header shifts every item position by one, which AlertListAdapter.deleteItems undoes
		// with position - 1.
		listView.addHeaderView(createSeparatorView(), null, false);
		listView.addFooterView(createSeparatorView(), null, false);
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(new AlertItemClickListener(this));
		// Must come after onCreate has set market, because the adapter's constructor loads that
		// market's alerts at once.
		adapter = new AlertListAdapter(this, market);
		listView.setAdapter(adapter);
		SwipeTouchListener touchListener = new SwipeTouchListener(listView, adapter);
		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.makeScrollListener());
		// The adapter is passed as the UndoBar's callback, so an undo click reaches
		// AlertListAdapter.onUndo.
		undoBar = new UndoBar(view.findViewById(R.id.undobar), adapter);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ticker_main_menu, menu);
		inflater.inflate(R.menu.alert_list_menu, menu);

		// The progress item is removed when no request is pending. onRequestStarted and
		// onRequestFinished rebuild the menu so this check runs again.
		if (TickerApp.instance.getPendingRequests().isEmpty()) {
			menu.removeItem(R.id.indeterminate_progress);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_new_alert) {
			getTickerActivity().showFragment(AlertScreen.ALERT_DETAIL,
					AlertDetailFragment.createMarketArgs(market.getMarketId()),
					true);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void onResume() {
		super.onResume();
		// Registered only while resumed, so refresh and request callbacks reach it only then.
		ServiceLocator.register(this);
		refreshList();

		// scroll to a position requested before the fragment was resumed
		if (pendingScrollPosition >= 0) {
			ListView listView = (ListView) getView().findViewById(
					android.R.id.list);
			listView.smoothScrollToPosition(pendingScrollPosition);
			pendingScrollPosition = -1;
		}
	}

	public static void setPendingScrollPosition(int pendingScrollPosition) {
		// Negative values are ignored, so they cannot cancel a scroll that is already pending.
		if (pendingScrollPosition >= 0)
			AlertListFragment.pendingScrollPosition = pendingScrollPosition;
	}

	public void onPause() {
		ServiceLocator.unregister(this);
		super.onPause();
	}

	private View createSeparatorView() {
		View view = new View(getActivity());
		view.setBackgroundResource(R.drawable.lv_card_separator);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1));
		return view;
	}

	private Runnable refreshTask = new RefreshRunnable(this);

	/**
	 * loadAlerts calls notifyDataSetChanged, so a call from another thread posts the work to keep
	 * adapter changes on the main thread.
	 */
	private void refreshList() {
		if (ThreadUtils.isMainThread()) {
			refreshTask.run();
		} else {
			TickerApp.mainHandler.post(refreshTask);
		}
	}
	
	@Override
	public void refresh() {
		refreshList();
	}

	@Override
	public void onRequestStarted(AlertHolder request) {
		refreshOptionsMenu();
	}

	@Override
	public void onRequestResult(AlertRequestType action, Alert alert, long oldAlertId, AlertScreen screen, boolean ok) {
		// Results aimed at other screens are ignored.
		if (screen == AlertScreen.ALERT_LIST) {
			switch (action) {
			case DELETE_ALERT: {
			    refreshList();
				break;
			}
			case CREATE_ALERT: {
				// Only a failed create shows a toast; delete results just reload the list.
				if (!ok)
					TickerApp.instance.showToastRes(R.string.alert_update_failed, Toast.LENGTH_LONG);
				refreshList();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFinished(AlertHolder request) {
		refreshOptionsMenu();
	}

	protected UndoBar undoBar;
	AlertRepository repository;
	Market market;

	@Override
	public AlertScreen getScreenType() {
		return AlertScreen.ALERT_LIST;
	}

}
