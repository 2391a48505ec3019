/*
 * Only the product id is kept, and getTracked returns a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside purchase-tracking service: it sends nothing and only records the product
 * of each purchase it was told of.
 */
public class PurchaseTracker {

    private static final List<String> tracked = new ArrayList<String>();

    public static synchronized void track(PurchaseResult purchaseResult, ProductInfo productInfo) {
        tracked.add(productInfo.getProductId());
    }

    public static synchronized List<String> getTracked() {
        return new ArrayList<String>(tracked);
    }
}
