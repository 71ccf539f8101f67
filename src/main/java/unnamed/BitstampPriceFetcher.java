/*
 * Fetches the latest trade price from an exchange ticker endpoint and writes it, scaled to an
 * integer, into the given AlertRecord along with the server's timestamp. fetchPrice makes the HTTP
 * request and hands the body to parseTicker.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BitstampPriceFetcher {

    private static final ComponentLog LOG = new ComponentLog(BitstampPriceFetcher.class);

    /**
     * Network and runtime failures are only logged, so target keeps its previous values; a body
     * that cannot be parsed sets both fields to Long.MIN_VALUE.
     */
    public static void fetchPrice(AlertRecord target) {


        HttpURLConnection con = null;
        try {
            final URL url = new URL(IoUtils.serverUrl("https://www.bitstamp.net/api/ticker/"));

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
            // The price string is multiplied by 100,000 and rounded, e.g. "612.34" gives 61234000.
            target.price = Math.round(100_000*Double.parseDouble(obj.getString("last")));

            // The timestamp string is multiplied by 1,000,000, e.g. "12" gives 12000000.
            target.fetchedAt = 1000L * 1000L * Long.parseLong(obj.getString("timestamp"));

        } catch (Exception ex) {

            LOG.debug("Unable to parse JSON from server");
            target.price = Long.MIN_VALUE;
            target.fetchedAt = Long.MIN_VALUE;
        }
    }
}
