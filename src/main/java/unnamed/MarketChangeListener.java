/*
 * When the selected market changes, it sets the price screen's static market from the host
 * activity, clears the last price and fetch time, and redraws, which starts a fetch unless one is
 * already running.
 */
package unnamed;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.TickerActivity;

class MarketChangeListener implements MarketChangeCallback {
  final CurrentPriceFragment parent;

  MarketChangeListener(final CurrentPriceFragment currentPriceFragment) {
    this.parent = currentPriceFragment;
  }

  @Override
  public void onMarketChanged() {
    TickerActivity activity = (TickerActivity) parent.getActivity();
    CurrentPriceFragment.currentMarket = Market.forId(activity.getSelectedMarketId());
    parent.lastPrice = null;
    parent.lastFetchTime = 0L;
    parent.updateViews();
  }
}
