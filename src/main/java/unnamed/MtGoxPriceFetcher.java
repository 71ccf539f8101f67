/*
 * Fetches the latest trade price from an exchange ticker endpoint into the given AlertRecord. It
 * takes the server's integer price and time fields as they are, without scaling, and only when the
 * reply's result is "success".
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MtGoxPriceFetcher {

    private static final ComponentLog LOG = new ComponentLog(MtGoxPriceFetcher.class);

    /**
     * Network and runtime failures are only logged, so target keeps its previous values; a reply
     * that is not a success or cannot be parsed sets both fields to Long.MIN_VALUE.
     */
    public static void fetchPrice(AlertRecord target) {


        HttpURLConnection con = null;
        try {
            final URL url = new URL(IoUtils.serverUrl("http://data.mtgox.com/api/2/BTCUSD/money/ticker_fast"));

            con = (HttpURLConnection) url.openConnection();
            final String json = IoUtils.readAll(new BufferedInputStream(con.getInputStream()));
            parseTicker(json, target);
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

    private static void parseTicker(final String json, AlertRecord target) {

        final JSONTokener st = new JSONTokener(json);
        try {
            final JSONObject obj = new JSONObject(st);
            if("success".equals(obj.getString("result"))) {
                final JSONObject data = obj.getJSONObject("data");
                // value_int is stored without any multiplier, unlike the other fetchers, which
                // scale a decimal string.
                target.price = data.getJSONObject("last").getLong("value_int");
                target.fetchedAt = data.getLong("now");
            } else {
                target.price = Long.MIN_VALUE;
                target.fetchedAt = Long.MIN_VALUE;
            }
        } catch (JSONException ex) {

            LOG.debug("Unable to parse JSON from server!");
            target.price = Long.MIN_VALUE;
            target.fetchedAt = Long.MIN_VALUE;
        }
    }


}
