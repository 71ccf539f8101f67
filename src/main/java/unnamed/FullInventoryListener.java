/*
 * Handles the result of the full inventory query, which counts as success only when the query
 * succeeded and every sku in both lists has an entry in the returned purchases. Success merges
 * those purchases into the owner's inventory and marks GET_FULL_INVENTORY done; anything else
 * records it as the failed request. Either way the listener frees and restarts the queue.
 */
package unnamed;

import java.util.List;
import java.util.Map;

class FullInventoryListener implements InventoryListener {

    final BillingLicenseManager owner;

    private final List lifetimes;
    private final List subs;

    FullInventoryListener(final BillingLicenseManager owner, final List lifetimes, final List subs) {
        this.owner = owner;
        this.lifetimes = lifetimes;
        this.subs = subs;
    }

    @Override
    public void onInventoryLoaded(final BillingResult result, final Inventory inv) {

            synchronized (owner.lock) {

                boolean allPurchased = result.isSuccess();

                if (allPurchased) {

                    // Example: with lifetime_full_license and annual_subscription present but no
                    // monthly_subscription entry, allPurchased ends false.
                    Map<String, Purchase> purchasedMap = inv.purchases;

                    // check for the presence of all skus
                    for (Object o : lifetimes) {
                        Purchase p = purchasedMap.get((String) o);
                        if (p == null) {
                            allPurchased = false;
                        }
                    }

                    for (Object o : subs) {
                        Purchase p = purchasedMap.get((String) o);
                        if (p == null) {
                            allPurchased = false;
                        }
                    }

                }

                if(allPurchased) {

                    // putAll keeps existing purchases and replaces only entries with the same key;
                    // products are not copied.
                    owner.inventory.purchases.putAll(inv.purchases);
                    owner.activeRequest = null;

                    BillingRequest.GET_FULL_INVENTORY.done=true;

                } else {

                    owner.activeRequest=BillingRequest.GET_FULL_INVENTORY;
                    BillingRequest.GET_FULL_INVENTORY.done=false;
                }

                owner.runningRequest=null;
            }

            owner.processQueue();

            owner.notifyStateChanged();

    }
}
