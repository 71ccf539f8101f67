package unnamed;

import android.content.Intent;

import java.util.List;

/**
 * Billing that never reaches a store. It reports NOT_PAID, zero pending, expiry -1 and ignores
 * tokens, yet claims to be supported and available.
 */
public class NullBillingService implements BillingManager {

  /**
   * Products come only from the built-in local catalog.
   */
  Inventory catalog = new DefaultProductList(this);

  @Override
  public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
    return false;
  }

  @Override
  public LicenseStatus getPaymentState() {
    return LicenseStatus.NOT_PAID;
  }

  @Override
  public void start() { }

  @Override
  public void stop() {

  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public void setEnabled(final boolean state) {
  }

  @Override
  public List<Product> getProducts() {
    return  InventoryUtils.listProducts(catalog);
  }

  @Override
  public void setPurchaseToken(String token) {
    //do nothing
  }

  @Override
  public int getPendingCount() {
    return 0;
  }

  @Override
  public void reset() { }

  @Override
  public long getExpiryTime() {
    return -1;
  }

  @Override
  public boolean isAvailable() {
     return true;
  }

  @Override
  public void setConnected(boolean connected) {
  }
}
