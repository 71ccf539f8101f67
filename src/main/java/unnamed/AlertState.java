/*
 * Renaming a constant makes valueOf throw IllegalArgumentException on alerts stored earlier.
 */
package unnamed;

/**
 * Names are stored in alert JSON and parsed with valueOf.
 */
public enum AlertState {
    ENABLED,
    DISABLED
}
