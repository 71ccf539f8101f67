/*
 * A purchase keyed by sku; its fields can be set only from within this package.
 */
package unnamed;

/**
 * A purchase the store reports; the state is a PurchaseResult code.
 */
public class Purchase {
    String sku;
    int purchaseState;

    public int getPurchaseState() {
        return purchaseState;
    }
}
