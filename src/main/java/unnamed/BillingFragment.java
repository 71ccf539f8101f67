/*
 * Purchase screen showing the price of each plan and the current license status, with three radio
 * options kept exclusive by their checked listeners. It is registered with ServiceLocator from
 * onCreate until onDestroy, while the billing connection is open only between onResume and
 * onPause. It asks for the full inventory on create if it is not ready, and the refresh action
 * forces a new request. onPurchaseResult handles only request code 0: it rebuilds the menu, then
 * either shows a toast and posts a refresh, or redraws prices and status.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

import java.text.MessageFormat;
import java.util.List;

public class BillingFragment extends BaseTickerFragment implements ListenerMarker, BillingListener {
		
		private static final ComponentLog logger = new ComponentLog(BillingFragment.class);

		private TextView monthlyPrice, annualPrice, unlimitedPrice, billingStatus;
		private Button purchaseButton;
		RadioButton monthlyButton, annualButton, unlimitedButton;
		
	BillingManager billing = TickerApp.instance.getBilling();
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.subscribe_menu, menu);
		// A nonzero running code swaps the refresh action for the progress indicator; zero shows
		// refresh and removes the progress item.
		if (billing.getRunningCode() != 0) {
			menu.removeItem(R.id.action_refresh);
		} else {
			menu.removeItem(R.id.indeterminate_progress);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		billing.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		billing.disconnect();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.action_refresh) {
			billing.clearActiveRequest();
			billing.requestFullInventory(true);
			// Rebuilding the menu makes onCreateOptionsMenu check getRunningCode again.
			getTickerActivity().invalidateOptionsMenu();
			return true;
		} else if (itemId == R.id.action_info) {
			// The info action does not return here; it falls through and returns the superclass
			// result.
			PurchaseInfoDialog.showDialog(getFragmentManager());
		}
		return super.onOptionsItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here rather than in onResume means purchase results also arrive while the
		// fragment is paused.
		ServiceLocator.register(this);
		setHasOptionsMenu(true);
		if (!billing.isFullInventoryReady()) {
			billing.requestFullInventory(false);
		}
	}

	@Override
	public void onDestroy() {
		ServiceLocator.unregister(this);
		super.onDestroy();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_billing, container,
				false);
        // Clicks anywhere on a plan's row are forwarded to that plan's radio button by these
        // listeners.
        view.findViewById(R.id.radio_monthly).setOnClickListener(new MonthlyClickListener(this));
        view.findViewById(R.id.radio_annually).setOnClickListener(new AnnualClickListener(this));
        view.findViewById(R.id.radio_unlimited).setOnClickListener(new UnlimitedClickListener(this));
		billingStatus = (TextView) view.findViewById(R.id.billing_status);
		unlimitedPrice = (TextView) view
				.findViewById(R.id.radio_unlimited_price);
		annualPrice = (TextView) view.findViewById(R.id.radio_annually_price);
		monthlyPrice = (TextView) view.findViewById(R.id.radio_monthly_price);

		unlimitedButton = (RadioButton) view.findViewById(R.id.radio_unlimited_button);
		unlimitedButton.setOnCheckedChangeListener(new UnlimitedCheckedListener(this));
        
        annualButton = (RadioButton) view.findViewById(R.id.radio_annually_button);
        annualButton.setOnCheckedChangeListener(new AnnualCheckedListener(this));
        
        monthlyButton = (RadioButton) view.findViewById(R.id.radio_monthly_button);
        monthlyButton.setOnCheckedChangeListener(new MonthlyCheckedListener(this));
        
		purchaseButton = (Button) view.findViewById(R.id.btn_purchase);
		purchaseButton.setOnClickListener(new PurchaseClickListener(this));
		// Prices and status are drawn when the view is created, and again only through
		// onPurchaseResult.
		updatePrices();
		updateStatus();
		return view;
	}
	
	private void updateStatus() {
		final String message;
		final LicenseStatus ls = billing.getLicenseStatus();
		switch (ls) {
		case TRIAL: {
			long ms = billing.getTrialRemaining();
			if (ms < DateUtils.DAY_IN_MILLIS) {
				// Less than one day left is shown as 0 days.
				message = MessageFormat.format(TickerApp.instance.getString(R.string.billing_status_trial_x_days_left), 0);
			} else {
				// Rounds to the nearest whole day. Example: 36 h gives (36+12)/24 = 2, while 33 h
				// gives 45/24 = 1.
				long days = (ms + 12 * DateUtils.HOUR_IN_MILLIS) / DateUtils.DAY_IN_MILLIS;
				message = MessageFormat.format(TickerApp.instance.getString(R.string.billing_status_trial_x_days_left), days);
			}
			break;
		}
		case MONTHLY_SUBSCRIPTION:
		case ANNUAL_SUBSCRIPTION:
		case PAID_LIFETIME: {
			message = TickerApp.instance.getString(R.string.billing_status_purchased);
			break;
		}
		case NOT_PAID: {
			message = TickerApp.instance.getString(R.string.billing_status_trial_expired);
			break;
		}
		default: 
			Preconditions.unreachable();
			message = null;
		}
		billingStatus.setText(message);
		// A lifetime license hides the button. Other paid states label it unsubscribe, and trial
		// or expired states label it purchase.
		if (ls == LicenseStatus.PAID_LIFETIME) {
			purchaseButton.setVisibility(View.GONE);
		} else {
			purchaseButton.setVisibility(View.VISIBLE);
			purchaseButton.setText(ls.isPaid() ? R.string.btn_unsubscribe : R.string.btn_purchase);
		}
		// Paid states disable all three radios, so the click listeners ignore taps, and check the
		// current plan. That setChecked still triggers the checked listeners, which clear the
		// other options.
		if (ls.isPaid()) {
			unlimitedButton.setEnabled(false);
			annualButton.setEnabled(false);
			monthlyButton.setEnabled(false);
			switch(ls) {
			case MONTHLY_SUBSCRIPTION: {
				monthlyButton.setChecked(true);
				break;
			}
			case ANNUAL_SUBSCRIPTION: {
				annualButton.setChecked(true);
				break;
			}
			case PAID_LIFETIME: {
				unlimitedButton.setChecked(true);
				break;
			}
			default:
				Preconditions.unreachable();
			}
		}
	}

	private void updatePrices() {
		List<Product> prices = billing.getInventoryItems();
		// Each price starts as the unknown label. A product with a null price leaves it unchanged,
		// and a later product of the same type overwrites an earlier one.
		String unlimited = TickerApp.instance.getString(R.string.price_unkonwn);
		String annual = unlimited;
		String monthly = unlimited;
		for (Product pp : prices) {
			if (pp.price == null) continue;
			switch(pp.productType) {
			case ANNUAL_SUBSCRIPTION: {
				annual = pp.price;
				break;
			}
			case MONTHLY_SUBSCRIPTION: {
				monthly = pp.price;
				break;
			}
			case LIFETIME_MANAGED_ITEM: {
				unlimited = pp.price;
				break;
			}
			default:
				Preconditions.unreachable();
			}
		}
		unlimitedPrice.setText(unlimited + TickerApp.instance.getString(R.string.unlimited_price));
		annualPrice.setText(annual + TickerApp.instance.getString(R.string.subscription_price_per_year));
		monthlyPrice.setText(monthly + TickerApp.instance.getString(R.string.subscription_price_per_month));
	}

	@Override
	public int getTitleResId() {
		return R.string.menu_billing;
	}

	@Override
	public AlertScreen getScreenType() {
		return AlertScreen.BILLING;
	}

	@Override
	public void onPurchaseResult(int messageResId, int requestCode) {
		if (requestCode == 0) {
			getTickerActivity().invalidateOptionsMenu();
			// A nonzero message id is shown as a long toast before the refresh is posted. Zero
			// redraws prices and status directly.
			if (messageResId != 0) {
				Toast t = Toast.makeText(TickerApp.instance, TickerApp.instance.getString(messageResId), Toast.LENGTH_LONG);
				t.show();
				TickerApp.mainHandler.post(new RefreshRunnable2(this));
			} else {
				updatePrices();
				updateStatus();
			}
		}
	}
}
