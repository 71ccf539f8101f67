/*
 * An alert of type CHANGE that holds the move size, direction and interval. A new instance has
 * delta Long.MIN_VALUE, and direction and interval stay null until they are set.
 */
package unnamed;

/**
 * Fires when the price moves by delta in the given direction within the interval.
 */
public class ChangeAlert extends Alert {
    /**
     * Long.MIN_VALUE marks an unset delta. Amounts are scaled integers: the test's 500000 shows as
     * +5 USD/BTC.
     */
    private long delta = Long.MIN_VALUE;
    private ChangeDirection direction;
    private ChangeInterval interval;

    public ChangeAlert() {
        super(AlertType.CHANGE);
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public ChangeDirection getDirection() {
        return direction;
    }

    public void setDirection(ChangeDirection direction) {
        this.direction = direction;
    }

    public ChangeInterval getInterval() {
        return interval;
    }

    public void setInterval(ChangeInterval interval) {
        this.interval = interval;
    }
}
