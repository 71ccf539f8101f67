/*
 * A Listener, so it is reached through ServiceLocator proxies that call every registered
 * implementation.
 */
package unnamed;

public interface BillingListener extends Listener {
    /**
     * messageResId is the failure message of the active request, 0 when none; requestCode is the
     * code of the running request, 0 when none.
     */
    void onPurchaseResult(int messageResId, int requestCode);
}
