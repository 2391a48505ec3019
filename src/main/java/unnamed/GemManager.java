/*
 * Shared singleton for the AI ("gem") features. It answers whether the user has a server
 * subscription and shows the premium popup once the free limit is reached. The popup's arguments
 * mark the premium mode, the gem feature, the caller's source and that the rate was exceeded.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belroria.blue.base.model.premium.PremiumManager;

/**
 * The AI ("gem") features: whether the user subscribes to them, and the premium popup for a user
 * who reached the free limit.
 */
public class GemManager {

    private static final GemManager instance = new GemManager();

    public interface Callback {
        void onGemCheckResponse(boolean success, String error);

        void onGemCheckFailure(boolean success, String error);
    }

    public static GemManager getInstance() {
        return instance;
    }

    public boolean isSubscribed() {
        // Subscribed exactly when PremiumManager reports an owned server subscription.
        return PremiumManager.getInstance().getOwnedServerSubscription() != null;
    }

    /**
     * Shows the plans over the activity, marked as reached from the given source after the limit.
     */
    public static void showLimitPopup(Activity activity, String conversationId, String source) {
        Bundle args = new Bundle();
        args.putString("mode", PremiumPopupFragment.Mode.PREMIUM.name());
        args.putString("source", source);
        args.putString("feature", "gem");
        args.putBoolean("rate_exceeded", true);
        PremiumPopupFragment popup = new PremiumPopupFragment();
        popup.setArguments(args);
        // The cast requires a FragmentActivity; any other Activity throws ClassCastException here.
        popup.show(((FragmentActivity) activity).getSupportFragmentManager(), "premium_popup");
    }
}
