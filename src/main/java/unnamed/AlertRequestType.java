/*
 * The three operations AlertRequestTask can send; each selects its own URL and response handling.
 */
package unnamed;

public enum AlertRequestType {
    CREATE_ALERT,
    UPDATE_ALERT,
    DELETE_ALERT
}
