/*
 * Fetches the latest trade price for a currency pair from an exchange ticker endpoint and writes
 * it, scaled to an integer, into the given AlertRecord. The pair string is sent in the query and
 * also used as the key of the result object. The fetch time comes from the local clock because the
 * server's time is not read.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KrakenPriceFetcher {

    private static final ComponentLog LOG = new ComponentLog(KrakenPriceFetcher.class);

    /**
     * Network and runtime failures are only logged, so target keeps its previous values; a body
     * that cannot be parsed sets both fields to Long.MIN_VALUE.
     */
    public static void fetchPrice(final String currencyPair, AlertRecord target) {
        HttpURLConnection con = null;
        try {
            final URL url = new URL(IoUtils.serverUrl("https://api.kraken.com/0/public/Ticker?pair=" + currencyPair));

            con = (HttpURLConnection) url.openConnection();
            final String json = IoUtils.readAll(new BufferedInputStream(con.getInputStream()));
            parseTicker(currencyPair,  json, target);
        } catch (RuntimeException ex) {
            LOG.debug("Price request failed.\n" + ex.getMessage());
        } catch (IOException ex) {
            LOG.debug("Price request failed.\n" + ex.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

    }

    // the latest trade price is the first entry of the "c" array of the pair
    private static void parseTicker(String pair, final String json, AlertRecord target) {

        final JSONTokener st = new JSONTokener(json);
        try {
            final JSONObject obj = new JSONObject(st);
            final JSONObject result = obj.getJSONObject("result");
            final JSONObject krakenPair = result.getJSONObject(pair);
            final JSONArray lastTrade = krakenPair.getJSONArray("c");

            // The array element must be a JSON string; any other value throws ClassCastException,
            // which the catch below turns into Long.MIN_VALUE.
            final double latestPrice = Double.parseDouble((String) lastTrade.get(0));

            // Scaled like the other fetchers, e.g. 612.34 gives 61234000.
            target.price = Math.round(100_000*latestPrice);
            // Local clock milliseconds times 1000, not a server time.
            target.fetchedAt= System.currentTimeMillis()*1000L;

        } catch (Exception ex) {

            LOG.debug("Unable to parse JSON from server");
            target.price = Long.MIN_VALUE;
            target.fetchedAt = Long.MIN_VALUE;
        }

    }
}
