/*
 * Checked exception that carries the message of a failed alert server request.
 */
package unnamed;

/**
 * A failed request to the alert server.
 */
public class AlertException extends Exception {
    public AlertException(String message) {
        super(message);
    }
}
