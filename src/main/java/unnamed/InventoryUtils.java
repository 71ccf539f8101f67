/*
 * Copies the products into a new list in insertion order, so changes to that list leave the
 * inventory untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class InventoryUtils {
    public static List<Product> listProducts(Inventory inventory) {
        return new ArrayList<Product>(inventory.products.values());
    }
}
