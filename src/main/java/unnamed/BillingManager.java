/*
 * The licensing and store layer behind one interface. Callers connect first, then query the
 * licence or trial time, load the purchased or full inventory (forceRequest asks for a fresh
 * load), and start purchases. The code of the running request can be read and cleared, which
 * matches what BillingListener reports.
 */
package unnamed;

import android.content.Intent;

import java.util.List;

/**
 * Licence and purchases. TickerApp picks the implementation.
 */
public interface BillingManager {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    LicenseStatus getLicenseStatus();

    long getTrialRemaining();

    void connect();

    void disconnect();

    boolean isSupported();

    void setEnabled(boolean enabled);

    boolean isPurchased();

    void requestPurchasedInventory(boolean forceRequest);

    boolean isFullInventoryReady();

    void requestFullInventory(boolean forceRequest);

    List<Product> getInventoryItems();

    void purchaseItem(String sku);

    int getRunningCode();

    void clearActiveRequest();
}
