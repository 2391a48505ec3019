/*
 * Holds the product ids of a paid purchase; the given list is kept and returned as is, not copied.
 */
package unnamed;

import java.util.List;

/**
 * A purchase the store has been paid for: the products it covers.
 */
public class PurchaseResult {

    private final List<String> productIds;

    public PurchaseResult(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
