/*
 * The two alert kinds; HitAlert passes HIT and ChangeAlert passes CHANGE to the Alert constructor.
 */
package unnamed;

/**
 * R.array.alert_types follows this order, so reordering remaps the type spinner.
 */
public enum AlertType {
    HIT,
    CHANGE;

    /**
     * An ordinal outside 0..1 returns null.
     */
    public static AlertType fromOrdinal(int ordinal) {
        // A linear scan over the constants: spinner position 1 gives CHANGE, and -1 leaves null.
        AlertType res = null;
        for (AlertType t : values()) {
            if (t.ordinal() == ordinal) {
                res = t;
                break;
            }
        }
        return res;
    }
}
