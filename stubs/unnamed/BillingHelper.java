/*
 * Every reply except reportPaidPurchase's is posted to the main looper, so it arrives after the
 * calling method returns; connect reports onBillingReady before startBilling. reportPaidPurchase
 * calls onPaymentSucceeded at once, on the caller's thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belroria.blue.billing.StoreStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's billing service, which can't be had here. Like the service, it
 * answers later, on the main thread. It reports each product it is asked for, by that id and with
 * no offer or price (there is no store to price it), restores no purchases, and answers every
 * purchase as not paid. Only a test's own call of {@link #reportPaidPurchase} makes it report one.
 */
public class BillingHelper {

    public interface PurchaseCallback {
        void onPaymentStarted(String productId);

        void onPaymentCanceled(String productId);

        void onPaymentFailed(String productId);

        void onAlreadyOwned(String productId);

        void onPurchaseAlreadyOwned(PurchaseResult purchaseResult);

        void onPaymentSucceeded(PurchaseResult purchaseResult, ProductInfo productInfo);
    }

    public interface BillingCallback extends PurchaseCallback {
        void onPurchasesRestored(List<PurchaseResult> purchaseResults);

        void onBillingError(int error);

        void onBillingReady();

        void onBillingIdle();

        void onServiceUnavailable(int errorCode);

        void startBilling();
    }

    public interface ProductCallback {
        void onProductsRetrieved(List<ProductInfo> productDetails);

        void onItemUnavailable(String productId);
    }

    private final BillingCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingHelper(BillingCallback callback) {
        this.callback = callback;
    }

    public static BillingHelper create(boolean debug, StoreStrings strings, Context context, BillingCallback callback) {
        return new BillingHelper(callback);
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBillingReady();
                callback.startBilling();
            }
        });
    }

    public void querySubscriptions(Map<String, FlaggedValue> products, ProductCallback productCallback) {
        report(products, productCallback);
    }

    public void queryInAppProducts(Map<String, FlaggedValue> products, ProductCallback productCallback) {
        report(products, productCallback);
    }

    private void report(Map<String, FlaggedValue> products, final ProductCallback productCallback) {
        final List<ProductInfo> found = new ArrayList<ProductInfo>();
        for (String productId : products.keySet()) {
            found.add(new ProductInfo(productId, null, null, null, null, null));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                productCallback.onProductsRetrieved(found);
            }
        });
    }

    public void purchase(final ProductInfo product, Activity activity, String feature) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentStarted(product.getProductId());
                callback.onPaymentFailed(product.getProductId());
            }
        });
    }

    /**
     * For tests only: reports the product as bought and paid.
     */
    public void reportPaidPurchase(ProductInfo product) {
        callback.onPaymentSucceeded(new PurchaseResult(Collections.singletonList(product.getProductId())), product);
    }
}
