/*
 * Fetches one market's price on a background thread and hands it to the PriceCallback registered
 * with ServiceLocator. Before running, it registers itself as LoadingStateSource and calls
 * showLoading. Afterwards it delivers the record, clears its loading flag and unregisters, so
 * CurrentPriceFragment sees a fetch in progress while the task is registered. The record starts
 * with price and fetchedAt at Long.MIN_VALUE, which stays as the unknown marker when no fetcher
 * fills it in.
 */
package unnamed;

import android.os.AsyncTask;

import com.dortavan.btcticker.Market;

public class PriceFetchTask extends AsyncTask implements LoadingStateSource {

  private boolean loading = false;

  @Override
  protected Object doInBackground(Object[] params) {

    return fetchPrice((Market[]) params);
  }

  @Override
  protected void onPostExecute(Object o) {
    deliverResult((AlertRecord) o);
  }

  @Override
  protected void onPreExecute() {
    ServiceLocator.register(this);
    loading = true;
    PriceCallback callback = ServiceLocator.get(PriceCallback.class);
    if (callback != null) {
      callback.showLoading();
    }
  }

  /**
   * Only params[0] is used; a market with no matching branch comes back with the unknown price.
   */
  protected AlertRecord fetchPrice(Market... params) {
    AlertRecord result = new AlertRecord();
    result.market = params[0];
    result.price = Long.MIN_VALUE;
    result.fetchedAt = Long.MIN_VALUE;
    // The fetcher is chosen from the requested market, under which the result is stored.
    if (result.market == Market.mtGoxUsdBtc) {
      MtGoxPriceFetcher.fetchPrice(result);
    } else if (result.market == Market.bitstampUsdBtc) {
      BitstampPriceFetcher.fetchPrice(result);
    } else if (result.market == Market.krakenEurXbt) {
      KrakenPriceFetcher.fetchPrice("XXBTZEUR", result);
    } else if (result.market == Market.krakenLtcXbt) {
      KrakenPriceFetcher.fetchPrice("XXBTXLTC", result);
    } else if (result.market == Market.krakenEurLtc) {
      KrakenPriceFetcher.fetchPrice("XLTCZEUR", result);
    } else if (result.market == Market.krakenUsdLtc) {
      KrakenPriceFetcher.fetchPrice("XLTCZUSD", result);
    } else if (result.market == Market.krakenUsdXbt) {
      KrakenPriceFetcher.fetchPrice("XXBTZUSD", result);
    }  else if (result.market == Market.btceUsdBtc) {
      BtcePriceFetcher.fetchPrice(result);
    }
    return result;
  }

  protected void deliverResult(AlertRecord price) {
    PriceCallback callback = ServiceLocator.get(PriceCallback.class);
    if (callback != null) {
      callback.onPriceLoaded(price);
      loading = false;
      ServiceLocator.unregister(this);
    }
  }

  @Override
  public boolean isLoading() {
    return loading;
  }
}
