/*
 * The price-change direction of a ChangeAlert; each direction carries the drawable that colours
 * its list row.
 */
package unnamed;

import com.dortavan.btcticker.R;

/**
 * R.array.direction_types follows this order. Each direction has its own row marker.
 */
public enum ChangeDirection {
    /**
     * The spinner array and fromOrdinal both depend on this order.
     */
    UP(R.drawable.bg_lvi_highlight_green),
    DOWN(R.drawable.bg_lvi_highlight_red),
    ANY(R.drawable.bg_lvi_highlight_yellow);

    private final int backgroundResId;

    private ChangeDirection(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    /**
     * An ordinal outside 0..2 returns null.
     */
    public static ChangeDirection fromOrdinal(int ordinal) {
        // Spinner position 2 gives ANY, and 3 gives null, which callers must handle.
        ChangeDirection res = null;
        for (ChangeDirection d : values()) {
            if (d.ordinal() == ordinal) {
                res = d;
                break;
            }
        }
        return res;
    }
}
