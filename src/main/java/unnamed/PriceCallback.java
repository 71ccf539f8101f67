/*
 * Receiver of a price fetch: showLoading when it starts, onPriceLoaded with the result.
 */
package unnamed;

public interface PriceCallback extends Listener {

  void showLoading();

  void onPriceLoaded(AlertRecord value);
}
