/*
 * Callback through which BillingHelper.startSetup reports its setup outcome as a BillingResult.
 */
package unnamed;

public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
