/*
 * Immutable store product data, passed in whole and read through getters; the values are kept as
 * the strings given, not parsed.
 */
package unnamed;

/**
 * A product as the store reports it: its id (the store's sku), the offer it comes with, if any, and
 * its price texts.
 */
public class ProductInfo {

    private final String productId;
    private final String offerId;
    private final String price;
    private final String period;
    private final String trialPeriod;
    private final String currency;

    public ProductInfo(String productId, String offerId, String price, String period, String trialPeriod, String currency) {
        this.productId = productId;
        this.offerId = offerId;
        this.price = price;
        this.period = period;
        this.trialPeriod = trialPeriod;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the same value as getProductId.
     */
    public String getSku() {
        return productId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }

    public String getTrialPeriod() {
        return trialPeriod;
    }

    public String getCurrency() {
        return currency;
    }
}
