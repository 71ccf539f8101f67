/*
 * The outcome of a billing call: the store's response code plus a readable message.
 */
package unnamed;

/**
 * Response 0 is success, anything else a failure.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    /**
     * Any nonzero response, negative ones included, counts as a failure.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
