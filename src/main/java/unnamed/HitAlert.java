/*
 * An alert of type HIT whose only setting is the target price.
 */
package unnamed;

/**
 * Fires when the price reaches the target price. A new one has no price yet (Long.MIN_VALUE),
 * which formats as an empty field.
 */
public class HitAlert extends Alert {
    /**
     * A scaled integer: the tests store 70000000 and expect 700.00 to be shown.
     */
    private long price = Long.MIN_VALUE;

    public HitAlert() {
        super(AlertType.HIT);
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
