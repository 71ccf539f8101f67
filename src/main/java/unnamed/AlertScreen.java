/*
 * The test looks up fragments by these exact names, so renaming a constant breaks those lookups.
 */
package unnamed;

/**
 * The screens TickerActivity shows; the name is also the fragment tag.
 */
public enum AlertScreen {
    ALERT_LIST,
    ALERT_DETAIL,
    BILLING,
    VOTE_FOR_FEATURES,
    DEVICE_REGISTRATION,
    CURRENT_PRICE
}
