/*
 * Stand-in for the store's in-app billing service, which cannot be reached here. It answers
 * unpaid: setup, every query and every purchase report failure through their listeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingHelper {

    /** The store's "billing unavailable" response code. */
    static final int BILLING_UNAVAILABLE = 3;

    public BillingHelper(Context context, String publicKey) {
    }

    private static BillingResult unavailable() {
        return new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(unavailable());
    }

    public void queryInventory(boolean details, InventoryListener listener) {
        listener.onInventoryLoaded(unavailable(), null);
    }

    public void queryInventory(boolean details, List inappSkus, List subsSkus, InventoryListener listener) {
        listener.onInventoryLoaded(unavailable(), null);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        listener.onPurchaseFinished(unavailable(), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        listener.onPurchaseFinished(unavailable(), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public void dispose() {
    }
}
