/*
 * Called when an inventory query finishes, with its result and the loaded inventory.
 */
package unnamed;

public interface InventoryListener {
    void onInventoryLoaded(BillingResult result, Inventory inv);
}
