/*
 * Parses one store product from its JSON details. productId becomes the sku, and price stays null
 * when the field is absent. The sku's prefix alone decides whether the product is an annual or
 * monthly subscription or a lifetime item.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store's catalogue, read from its JSON details.
 */
public class Product {

    public enum ProductType {
        ANNUAL_SUBSCRIPTION,
        MONTHLY_SUBSCRIPTION,
        LIFETIME_MANAGED_ITEM
    }

    private final String itemType;
    private final String sku;
    public final String price;
    public final ProductType productType;

    public Product(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        JSONObject details = new JSONObject(json);
        // getString throws JSONException when productId is missing, so the constructor fails.
        sku = details.getString("productId");
        price = details.optString("price", null);
        // Any sku that starts with neither annual nor monthly counts as a lifetime managed item.
        if (sku.startsWith("annual")) {
            productType = ProductType.ANNUAL_SUBSCRIPTION;
        } else if (sku.startsWith("monthly")) {
            productType = ProductType.MONTHLY_SUBSCRIPTION;
        } else {
            productType = ProductType.LIFETIME_MANAGED_ITEM;
        }
    }

    public String getType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
