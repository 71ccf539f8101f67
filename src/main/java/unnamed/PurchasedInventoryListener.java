/*
 * Handles the purchased-inventory query. On success it replaces the owner's products, merges the
 * returned purchases and marks GET_PURCHASED_INVENTORY done; on failure it records that request as
 * failed. Either way it then frees and restarts the queue.
 */
package unnamed;

class PurchasedInventoryListener implements InventoryListener {

    final BillingLicenseManager owner;

    PurchasedInventoryListener(final BillingLicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInventoryLoaded(final BillingResult result, final Inventory inv) {

            synchronized (owner.lock) {

                if (result.isFailure()) {

                    owner.activeRequest = BillingRequest.GET_PURCHASED_INVENTORY;
                    BillingRequest.GET_PURCHASED_INVENTORY.done=false;


                } else {

                    owner.inventory.products.clear();
                    owner.inventory.products.putAll(inv.products);
                    owner.inventory.purchases.putAll(inv.purchases);

                    owner.activeRequest=null;
                    BillingRequest.GET_PURCHASED_INVENTORY.done=true;

                    // disconnect runs while runningRequest is still set, so it only queues
                    // IAB_DISCONNECT; the processQueue call below starts it.
                    if(!owner.connected) {
                        //connected only for this query, disconnect again
                        owner.disconnect();
                    }
                }

                owner.runningRequest = null;
            }


            owner.processQueue();

            owner.notifyStateChanged();
    }
}
