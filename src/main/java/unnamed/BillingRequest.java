/*
 * The billing queue's steps, each with the string shown on failure (0 for none) and its own
 * numeric code. Because enum constants are single process-wide instances, done, parent and sku act
 * as shared state that is changed per step.
 */
package unnamed;

import com.dortavan.btcticker.R;

import java.util.Arrays;
import java.util.List;

/**
 * The steps BillingLicenseManager queues. The queries and the purchase need the connection first.
 */
enum BillingRequest {
    IAB_CONNECT(R.string.billing_err_connect, 1),
    IAB_DISCONNECT(0, 2),
    /**
     * The trailing argument goes into dependents and names the connection step this query waits
     * for.
     */
    GET_PURCHASED_INVENTORY(R.string.billing_err_inventory, 3, IAB_CONNECT),
    GET_FULL_INVENTORY(R.string.billing_err_inventory, 4, IAB_CONNECT),
    PURCHASE_ITEM(R.string.billing_err_purchase, 5, IAB_CONNECT);

    boolean done;
    BillingRequest parent;
    final List dependents;
    Object sku;
    final int stateCode;
    final int code;

    BillingRequest(int stateCode, int code, BillingRequest... dependents) {
        this.stateCode = stateCode;
        this.code = code;
        this.dependents = Arrays.asList(dependents);
    }
}
