/*
 * Keeps, per process, which subscription the user owns and maps premium feature names to the
 * numbers the server uses. The owned plan is known only through handlePurchasedItems, so a fresh
 * process starts as a free user until the store reports purchases again. The getter and the
 * purchase handler both lock the one shared instance, so a reader never sees a half-written
 * subscription.
 */
package com.belroria.blue.base.model.premium;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppHolder;
import unnamed.PurchaseResult;

/**
 * The user's premium standing: the subscription owned, known from the purchases that the store
 * reported as paid while the app runs (nothing here is stored), and where the store manages it.
 */
public class PremiumManager {

    /**
     * The order is the server's numbering: "gem" is 1 and "themes" is 2, so moving or inserting an
     * entry renumbers every feature after it.
     */
    private static final List<String> FEATURES = Arrays.asList("gem", "themes", "new_features", "vip_support", "cross_platform");

    private static PremiumManager instance;

    private final Context context;
    private JSONObject ownedServerSubscription;

    private PremiumManager(Context context) {
        this.context = context;
    }

    public static synchronized PremiumManager getInstance() {
        Context appContext = AppHolder.getContext();
        // A different application context yields a new, empty manager, so the owned subscription
        // recorded on the old one is dropped.
        if (instance == null || instance.context != appContext) {
            instance = new PremiumManager(appContext);
        }
        return instance;
    }

    /**
     * {"plan_id": the product id} of the subscription owned, or null for a free user.
     */
    public synchronized JSONObject getOwnedServerSubscription() {
        return ownedServerSubscription;
    }

    public Intent getManageSubscriptionsIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName()));
    }

    public static void handlePurchasedItems(List<PurchaseResult> purchases) {
        PremiumManager manager = getInstance();
        // Locks the same monitor as the synchronized getter, so a reader sees either the old
        // subscription or the new one.
        synchronized (manager) {
            for (PurchaseResult purchase : purchases) {
                for (String productId : purchase.getProductIds()) {
                    // Each product id replaces the one before it, so the last id of the last
                    // purchase wins; an empty list leaves the earlier value in place.
                    manager.ownedServerSubscription = new JSONObject(Collections.singletonMap("plan_id", productId));
                }
            }
        }
    }

    /**
     * The server's number for a feature: its place in the list from 1 on, 0 for one not listed.
     */
    public static int mapFeatureToServerEnum(String feature) {
        // indexOf returns -1 for an unlisted or null feature, so adding 1 gives 0; "themes" is at
        // index 1 and gives 2.
        return FEATURES.indexOf(feature) + 1;
    }
}
