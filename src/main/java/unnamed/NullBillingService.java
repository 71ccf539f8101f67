/*
 * Implements BillingManager with no billing backend. Connection, purchase and request calls do
 * nothing, and status queries return fixed answers. The product list comes from a
 * DefaultProductList built when the service is constructed.
 */
package unnamed;

import android.content.Intent;

import java.util.List;

public class NullBillingService implements BillingManager {

  Inventory catalog = new DefaultProductList(this);

  @Override
  public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
    // Returns false, so no activity result is ever consumed here.
    return false;
  }

  @Override
  public LicenseStatus getLicenseStatus() {
    return LicenseStatus.NOT_PAID;
  }

  @Override
  public void connect() { }

  @Override
  public void disconnect() {

  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public void setEnabled(final boolean state) {
  }

  @Override
  public List<Product> getInventoryItems() {
    // Products come from the locally built catalog, never from a store query.
    return  InventoryUtils.listProducts(catalog);
  }

  @Override
  public void purchaseItem(String token) {
    //do nothing
  }

  @Override
  public int getRunningCode() {
    return 0;
  }

  @Override
  public void clearActiveRequest() { }

  @Override
  public long getTrialRemaining() {
    return -1;
  }

  @Override
  public boolean isPurchased() {
     return true;
  }

  @Override
  public void requestPurchasedInventory(boolean connected) {
  }

  /**
   * The local catalog is always loaded, so there is nothing to request.
   */
  @Override
  public boolean isFullInventoryReady() {
    return true;
  }

  @Override
  public void requestFullInventory(boolean forceRequest) {
  }
}
