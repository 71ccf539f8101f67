/*
 * Seeds an Inventory with three fixed products: a lifetime in-app license and monthly and annual
 * subscriptions. Each product is parsed from a JSON literal by the Product constructor together
 * with its type.
 */
package unnamed;

import org.json.JSONException;

//catalog of products stored locally
class DefaultProductList extends Inventory {

  final NullBillingService owner;

  DefaultProductList(final NullBillingService owner) {
    super();
    this.owner = owner;
    // The literals use unquoted keys, which the lenient org.json parser accepts; since the text
    // never changes, a JSONException is treated as impossible.
    try {
      //products
      addProduct(new Product("inapp", "{ productId : \"lifetime_full_license\" , price : \"USD 6.99\", " +
              "type : \"inapp\", title : \"Lifetime License\", description: \"unlimited BTC price tracking\"}"));
      addProduct(new Product("subs", "{ productId : \"annual_subscription\" , price : \"USD 5.00\", type : \"subs\"" +
              ", title : \"Annual Subscription\", description: \"Allows you to manage unlimited number of alerts for a year\"}"));
      addProduct(new Product("subs", "{ productId : \"monthly_subscription\" , price : \"USD 1.00\", type : \"subs\"" +
              ", title : \"Monthly Subscription\", description: \"allows you to configure unlimited number of alerts for a month\"}"));
    }
    catch (JSONException e) {
      Preconditions.unreachable();
    }

  }
}
