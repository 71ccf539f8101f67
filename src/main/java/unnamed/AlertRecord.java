/*
 * A plain holder that pairs a market with one price and the time that price was fetched.
 */
package unnamed;

import com.dortavan.btcticker.Market;

/**
 * A fetched price of a market. Long.MIN_VALUE in price and fetchedAt means unknown.
 */
public class AlertRecord {
    public Market market;
    public long price;
    public long fetchedAt;
}
