/*
 * Shows the latest price of the selected market and refreshes it in the background. On resume it
 * reads the selected market, shows the last known price or an unknown-price text, and starts a
 * PriceFetchTask when the price is unknown or over a minute old and no fetch is running. The
 * fragment registers with ServiceLocator, where the task looks up a PriceCallback to start the
 * spinner and deliver the result. Market, last price, fetch time and the per-market cache are
 * static, so they outlive the fragment instance.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.UserIdentity;

import java.util.HashMap;

public class CurrentPriceFragment extends ScreenFragment implements PriceCallback, NetworkCallback {

  /**
   * Last good price per market, locked by synchronizing on the map; failed fetches are never put
   * here.
   */
  private static HashMap priceCache = new HashMap();
  static Market currentMarket = null;
  /**
   * A price of Long.MIN_VALUE means unknown; null means nothing is held yet for the current
   * market.
   */
  static AlertRecord lastPrice = null;
  /**
   * Zero makes the one-minute check in maybeFetchPrice pass at once.
   */
  static long lastFetchTime = 0L;

  public static final ComponentLog LOG = new ComponentLog("CurrentPriceFragment");
  ViewGroup rootView = null;
  TextView priceText;
  TextView unitText;
  TextView labelText;
  ImageView refreshIcon = null;

  Animation rotateAnimation = null;

  public static AlertRecord getCachedPrice(Market market) {
    synchronized (priceCache) {
      return (AlertRecord) priceCache.get(market);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = (LinearLayout) inflater.inflate(R.layout.fragment_current_price,
        container, false);

    // A tap fetches at once, skipping the staleness check.
    rootView.setOnClickListener(new RefreshClickListener(this));

    refreshIcon = (ImageView) rootView.findViewById(R.id.ivRefresh);
    priceText = (TextView) rootView.findViewById(R.id.tv_curr_price);
    unitText = (TextView) rootView.findViewById(R.id.tv_curr_price_unit);
    labelText = (TextView) rootView.findViewById(R.id.tv_curr_price_label);

    rotateAnimation = AnimationUtils.loadAnimation(TickerApp.instance, R.anim.rotate_1s);
    rotateAnimation.setRepeatCount(Animation.INFINITE);

    // Stays registered until onDestroy, unlike the market listener, which is dropped in onPause.
    ServiceLocator.register(this);

    return rootView;
  }

  private MarketChangeCallback marketChangeListener = new MarketChangeListener(this);

  @Override
  public void onResume() {
    super.onResume();
    ServiceLocator.register(marketChangeListener);
    TickerActivity activity = (TickerActivity) getActivity();
    currentMarket = Market.forId(activity.getSelectedMarketId());
    updateViews();
  }

  /**
   * Needs currentMarket set first; a null lastPrice becomes an unknown placeholder so
   * maybeFetchPrice fetches.
   */
  final void updateViews() {
    unitText.setText(currentMarket.getPairName());
    labelText.setText(getString(R.string.curr_price_label, currentMarket.getExchangeName()));
    if (lastPrice == null) {
      lastPrice = new AlertRecord();
      lastPrice.market = currentMarket;
      lastPrice.price = Long.MIN_VALUE;
      lastPrice.fetchedAt = Long.MIN_VALUE;
    }
    if (lastPrice.price == Long.MIN_VALUE) {
      priceText.setText(R.string.curr_price_unknown);
    } else {
      priceText.setText(currentMarket.formatPrice(lastPrice.price, false));
    }
    maybeFetchPrice();
  }

  private void maybeFetchPrice() {
    if (!isLoading()) {
      // Example: a last fetch at 1,000,000 ms fetches again at 1,060,001 but not at 1,060,000,
      // unless the price is unknown.
      if (lastPrice.price == Long.MIN_VALUE || System.currentTimeMillis() > lastFetchTime + DateUtils.MINUTE_IN_MILLIS) {
        new PriceFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Market[]{currentMarket});
      }
    }
  }

  private boolean isLoading() {
    boolean loading = false;
    // A running task is registered as LoadingStateSource; if it reports loading, the spinner
    // restarts on these views instead of a second fetch starting.
    if (ServiceLocator.has(LoadingStateSource.class)) {
      if (ServiceLocator.get(LoadingStateSource.class).isLoading()) {
        loading = true;
        showLoading();
      }
    }
    return loading;
  }

  @Override
  public void onPause() {
    ServiceLocator.unregister(marketChangeListener);
    super.onPause();
  }

  @Override
  public void onDestroy() {
    ServiceLocator.unregister(this);
    super.onDestroy();
  }

  final void fetchPrice() {
    new PriceFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Market[]{currentMarket});
  }

  @Override
  public void showLoading() {
    // Taps are ignored until onPriceLoaded makes the view clickable again.
    rootView.setClickable(false);
    refreshIcon.startAnimation(rotateAnimation);
  }

  @Override
  public void onPriceLoaded(AlertRecord value) {
    refreshIcon.clearAnimation();
    // A price still at Long.MIN_VALUE means no fetcher filled it in, and it is reported as a
    // connection error.
    if (value.price == Long.MIN_VALUE) {
      priceText.setText(R.string.curr_price_unknown);
      TickerApp.instance.showToast(getString(R.string.err_cant_connect_to_market, value.market.getExchangeName()), Toast.LENGTH_SHORT);
    } else {
      priceText.setText(value.market.formatPrice(value.price, false));
      synchronized (priceCache) {
        priceCache.put(value.market, value);
      }
    }
    TickerActivity activity = (TickerActivity) getActivity();
    // A result for a market that is no longer selected is cached but becomes neither lastPrice nor
    // the fetch time.
    if (Market.forId(activity.getSelectedMarketId()) == value.market) {
      lastPrice = value;
      lastFetchTime = System.currentTimeMillis();
    }
    rootView.setClickable(true);
  }

  @Override
  public AlertScreen getScreenType() {
    return AlertScreen.CURRENT_PRICE;
  }

  @Override
  public void onNetworkAvailable() {
    if (UserIdentity.isNetworkAvailable()) {
      maybeFetchPrice();
    }
  }
}
