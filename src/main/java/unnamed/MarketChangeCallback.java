/*
 * Notified when the selected market changes; MarketChangeListener implements it.
 */
package unnamed;

public interface MarketChangeCallback extends Listener {
  void onMarketChanged();
}
