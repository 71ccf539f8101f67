/*
 * The time window of a ChangeAlert, with the short label shown after an amount.
 */
package unnamed;

import com.dortavan.btcticker.Market;

/**
 * R.array.time_intervals follows this order.
 */
public enum ChangeInterval {
    H1("1h"),
    H4("4h"),
    H12("12h"),
    H24("24h");

    private final String label;

    private ChangeInterval(String label) {
        this.label = label;
    }

    /**
     * The unit shown after a change amount, e.g. "USD/BTC in 1h".
     */
    public String getLabel(Market market) {
        // The market's pair name comes first: for a pair named USD/BTC, H1 yields "USD/BTC in 1h",
        // which the notification tests match.
        return market.getPairName() + " in " + label;
    }

    /**
     * An ordinal outside 0..3 returns null.
     */
    public static ChangeInterval fromOrdinal(int ordinal) {
        // Position 0 gives H1 and 3 gives H24; any other value gives null.
        ChangeInterval res = null;
        for (ChangeInterval i : values()) {
            if (i.ordinal() == ordinal) {
                res = i;
                break;
            }
        }
        return res;
    }
}
