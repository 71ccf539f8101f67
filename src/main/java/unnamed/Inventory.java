/*
 * Holds catalogue products and purchases keyed by sku; LinkedHashMap keeps insertion order for
 * listing.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Products and purchases, keyed by sku.
 */
public class Inventory {
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public Collection<Purchase> getPurchases() {
        // A live view of the map's values, not a copy.
        return purchases.values();
    }

    public Product getProduct(String sku) {
        return products.get(sku);
    }

    public void addProduct(Product product) {
        // A second product with the same sku replaces the first but keeps the first one's position
        // in the order.
        products.put(product.getSku(), product);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }
}
