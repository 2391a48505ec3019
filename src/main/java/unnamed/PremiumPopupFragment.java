/*
 * Shows a bottom-anchored, rounded dialog whose WebView renders one of three pages chosen by the
 * "mode" argument: premium tiers, an intro, or info. In premium mode a subscribed user sees the
 * owned tier at once; otherwise a billing helper is connected, startBilling queries the product,
 * and onProductsRetrieved turns the results into tiers for the page. Page actions return through a
 * PremiumActionListener to onContinue, onCancelTriggered and onLinkClicked, and billing outcomes
 * arrive through the callback methods. productsById, hasSubscription, purchased and pendingDismiss
 * carry state between these paths, and dismissDialog reports purchased to the dismiss listener.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.fragment.premium.data.Feature;
import com.belroria.blue.fragment.premium.data.Tier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPopupFragment extends BaseDialogFragment implements BillingHelper.BillingCallback, BillingHelper.PurchaseCallback,BillingHelper.ProductCallback, PremiumListener {

    /**
     * Fraction of the screen height given to the dialog; because it is static, the 0.97 that
     * sizeWindow sets for a short screen stays for every later instance in the process.
     */
    public static float dialogHeightRatio = 0.90F;
    public WebView webView;


    public Mode mode;
    public boolean highlight;
    public boolean rateExceeded;
    public String source;
    public String feature;
    /**
     * Set when the service becomes unavailable while the dialog is not showing; onStart then
     * dismisses it.
     */
    public boolean pendingDismiss;
    /**
     * Handed to the dismiss listener; set after a successful payment and also when the intro is
     * accepted.
     */
    public boolean purchased;
    /**
     * True when the user already holds a subscription, which makes Continue open subscription
     * management instead of buying.
     */
    public boolean hasSubscription;
    /**
     * Products keyed by offer id, or by product id when the offer id is empty; Continue looks up
     * the chosen product here, and the map is null until showPremium or onProductsRetrieved
     * creates it.
     */
    public HashMap<String, ProductInfo> productsById;
    /**
     * Static, so all instances share one helper; each showPremium for a non-subscriber replaces
     * it.
     */
    public static BillingHelper billingHelper;
    public DismissListener dismissListener;

    /**
     * Selects both the page that is loaded and how Continue is handled.
     */
    public enum Mode {
        PREMIUM, INTRO, INFO
    }

    public interface DismissListener {
        void onDismissed(boolean purchased);
    }

    /**
     * Runs after onViewCreated, so webView is already bound when focusWebView uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.PremiumDialog;
        focusWebView();
    }

    public final void bindWebView(View layout) {
        webView = (WebView) layout.findViewById(R.id.wv_react_dialog);
    }

    /**
     * Needs mode and the argument fields to be set already, which onViewCreated does just before
     * calling this.
     */
    public final void loadContent() {
        switch (mode) {
            case PREMIUM:
                showPremium();
                break;
            case INTRO:
                PremiumView.loadIntro(requireContext(),webView,new PremiumActionListener(this), source, feature,highlight );
                break;
            case INFO:
                PremiumView.loadInfo(requireContext(), webView, new PremiumActionListener(this), mode,highlight);
                break;
        }
    }

    /**
     * Subscribers skip billing: one tier for the owned plan is shown, and productsById stays empty
     * so Continue goes to subscription management. Non-subscribers get their tiers later, in
     * onProductsRetrieved.
     */
    public final void showPremium() {
        //Show premium features
        if (GemManager.getInstance().isSubscribed()) {
            productsById = new HashMap<>();
            hasSubscription = true;
            ArrayList<Tier> tiers = new ArrayList<>();
            ArrayList<Feature> features = buildFeatures();
            String subscriptionId = "t1m1";
            Tier tier = null;
            try {
               JSONObject subscriptionMap = PremiumManager.getInstance().getOwnedServerSubscription();
               if (subscriptionMap != null) {
                   subscriptionId = (String) subscriptionMap.get("plan_id");
               }
               tier = new Tier(subscriptionId);
               tiers.add(tier);
            } catch (JSONException e) {
            }
            showTiers(features,tiers,tier);
        } else { //Start billing
            // Built with the application context, with this fragment as the billing callback.
            billingHelper = BillingHelper.create(false, null, requireContext().getApplicationContext(), this);
            billingHelper.connect();
        }
    }

    /**
     * Posts to the UI thread because the WebView must be driven from there, whichever thread
     * delivered the tiers.
     */
    public final void showTiers(final ArrayList<Feature> features, final ArrayList<Tier> tiers, final Tier tier) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PremiumView.loadTiers(requireContext(),webView, new PremiumActionListener(PremiumPopupFragment.this),features,tiers, tier, source, feature,rateExceeded,highlight);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.react_theme_dialog_fragment, container, false);
    }

    /**
     * Screens under 2500 px tall get 97% instead of 90%: 2400 px gives 2328 px, while 2800 px
     * gives 2520 px if the ratio has not been changed earlier.
     */
    public final void sizeWindow(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int height = metrics.heightPixels;
        if (height < 2500) {
            dialogHeightRatio = .97F;
        }
        int dialogHeight = (int) (height * dialogHeightRatio);
        getDialog().getWindow().getAttributes().height = dialogHeight;
    }

    /**
     * The page's cancel action goes through dismissDialog, so the listener still receives the
     * purchased flag.
     */
    @Override
    public void onCancelTriggered(final String callbackId) {
        Logger.debug("[PopupPremiumDialogFragment] Cancel triggered %s", callbackId);
        dismissDialog();
    }

    /**
     * callbackId carries the page's payload; only PREMIUM mode parses it, as JSON.
     */
    @Override
    public void onContinue(final String callbackId) {
        switch (mode) {
            case PREMIUM:
                onPremiumContinue(callbackId);
                break;
            case INTRO:
                onIntroContinue();
                break;
            case INFO:
                dismissAfterInfo();
                break;
        }
    }

    public final void dismissAfterInfo() {
        dismissDialog();
    }

    /**
     * Accepting the intro clears the first-time explain flag, saves the gem preferences, and
     * reports purchased as true to the dismiss listener.
     */
    public final void onIntroContinue() {
        Blue.setsShouldShowGemDialogExplainForFirstTime(false);
        GemPreferences.getInstance(AppHolder.getContext()).save();
        purchased = true;
        dismissDialog();
    }

    public final void onPremiumContinue(String callbackId) {
        String productId = "";
        try {
            // Malformed JSON or a missing content object leaves productId as the empty string.
            JSONObject json = new JSONObject(callbackId);
            productId = json.getJSONObject("content").optString("productId");
        } catch (Exception e) {
        }
        Logger.debug("[PopupPremiumDialogFragment] Continue triggered %s", callbackId);
        // Subscribers are sent to the manage-subscriptions intent instead of buying again.
        if (hasSubscription) {
            startActivity(PremiumManager.getInstance().getManageSubscriptionsIntent());
        } else { //Purchase
            ProductInfo productInfo = productsById.get(productId);
            // A product id missing from productsById ends the click with no purchase and no
            // analytics event.
            if (productInfo != null) {
                billingHelper.purchase(productInfo, getActivity(), feature);
                Analytics.trackPurchaseClicked(productInfo.getSku(), source, feature, highlight);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStart();
        } else {
            onStart();
        }
    }

    /**
     * Requires an arguments bundle; an unknown "mode" string makes Mode.valueOf throw
     * IllegalArgumentException, while missing keys fall back to empty strings, false, and PREMIUM.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle b = getArguments();

        source = b.getString("source", "");
        feature = b.getString("feature", "");
        highlight = b.getBoolean("highlight", false);
        rateExceeded = b.getBoolean("rate_exceeded", false);
        String modeString = b.getString("mode", String.valueOf(Mode.PREMIUM));
        mode = Mode.valueOf(modeString);

        bindWebView(view);

        loadContent();
    }

    /**
     * Calls the page's JavaScript hook with the literal true or false; evaluateJavascript has to
     * run on the UI thread.
     */
    public void setLoadingIndicator(final boolean startProgress) {
        webView.evaluateJavascript("window.premiumPopup.setLoadingIndicatorValue(" + startProgress + ")",null);
    }

    public final void focusWebView() {
        webView.requestFocus();
        // Hides the soft keyboard 300 ms after the WebView takes focus, through the WebView's own
        // context, which stays set when the dialog has closed by then.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);return;
            }
        }, 300);
    }

    /**
     * The window first fills the screen, then sizeWindow sets its height to a share of the
     * display, and gravity pins it to the bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sizeWindow(this.requireContext());
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        GradientDrawable gradientDrawable   = (GradientDrawable) getResources().getDrawable(R.drawable.component_rounded_bg);
        // mutate gives this dialog its own drawable state, so the theme color set below does not
        // change other users of the shared resource.
        gradientDrawable.mutate();
        webView.setBackgroundColor(Color.TRANSPARENT);
        ThemeSettings themeSettings = ThemeSettings.getInstance();
        String whiteBg = "#FFFFFF";
        String blackBg = "#1E1E1E";
        gradientDrawable.setColor(themeSettings.darkTheme ? Color.parseColor(blackBg):Color.parseColor(whiteBg));
        getDialog().getWindow().setBackgroundDrawable(gradientDrawable);

        // Completes a dismissal that onServiceUnavailable requested while the dialog was not
        // showing.
        if (pendingDismiss) {
            dismissDialog();
        }
    }

    @Override
    public void dismissDialog() {
        // Listener runs after the dialog is dismissed.
        super.dismissDialog();
        if (dismissListener != null) {
            dismissListener.onDismissed(purchased);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Analytics.trackPremiumPopupCanceled();
    }

    @Override
    public void onPaymentStarted(String productId) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentStarted %s", productId);
    }

    @Override
    public void onPaymentCanceled(String productId) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentCanceled %s", productId);
        setLoadingIndicator(false);
        Analytics.trackPurchaseCanceled(productId,source, feature,highlight);
    }

    /**
     * The toast is posted to the UI thread only while an activity is attached; the failure is
     * tracked either way.
     */
    @Override
    public void onPaymentFailed(final String productId) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentCanceled %s", productId);
        this.setLoadingIndicator(false);
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),"Payment Failed",Toast.LENGTH_SHORT).show();
                }
            });
        }
        Analytics.trackPurchaseFailed(productId, source, feature,highlight,"payment failed");
    }

    @Override
    public void onAlreadyOwned(final String productId) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentCanceled %s", productId);
        this.setLoadingIndicator(false);
        Analytics.trackPurchaseFailed(productId, source, feature,highlight,"item already owned");
    }

    /**
     * Takes the first product id from the result, or an empty id when there is none, and logs the
     * same reason as onAlreadyOwned.
     */
    @Override
    public void onPurchaseAlreadyOwned(PurchaseResult purchaseResult) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentCanceled");
        setLoadingIndicator(false);
        String productId = "";
        if (purchaseResult != null) {
            List<String> productIds = purchaseResult.getProductIds();
            if (productIds != null && productIds.size() > 0) {
                productId = productIds.get(0);
            }
        }
        Analytics.trackPurchaseFailed(productId, source, feature,highlight,"item already owned");
    }

    /**
     * The result must list at least one product id, since get(0) is read; dismissing then passes
     * true to the listener.
     */
    @Override
    public void onPaymentSucceeded(PurchaseResult purchaseResult, ProductInfo productInfo) {
        Logger.debug("[PopupPremiumDialogFragment] onPaymentSucceed");
        PremiumManager.handlePurchasedItems(Arrays.asList(purchaseResult));
        Analytics.trackPurchaseSucceeded(purchaseResult.getProductIds().get(0), source, feature, highlight);
        PurchaseTracker.track(purchaseResult,productInfo);
        purchased = true;
        dismissDialog();
    }

    @Override
    public void onPurchasesRestored(List<PurchaseResult> purchaseResults) {}

    @Override
    public void onBillingError(int error) {}

    @Override
    public void onBillingReady() {}

    /**
     * Builds one tier per product and splits them: a product whose id equals the owned plan id
     * becomes the current tier and sets hasSubscription, and the others go to the offer list.
     * Example: products a and b with owned plan b give tiers [a] and current tier b.
     */
    @Override
    public void onProductsRetrieved(List<ProductInfo> productDetails) {
        // Products retrieved. Now display to user.
        Logger.debug("[PopupPremiumDialogFragment] onProductsRetrieved");
        Tier currentTier = null;
        productsById = new HashMap<>();
        ArrayList<Tier> tiers = new ArrayList<>();
        for (ProductInfo p : productDetails) {
            // Because offers take precedence as the key, the id the page sends back on Continue
            // must be the offer id when the product has one.
            final String id = StringUtils.isEmpty(p.getOfferId()) ? p.getProductId(): p.getOfferId();
            productsById.put(id, p);
            final Tier tier = new Tier(id, p.getPrice(), p.getPeriod(), null, p.getTrialPeriod(), p.getCurrency());
            // A product counts as a trial whenever its offer id is non-null.
            tier.setTrial(p.getOfferId() != null);
            try {
                JSONObject subscriptionMap = PremiumManager.getInstance().getOwnedServerSubscription();
                // In test mode the owned plan is forced to "t1m1", so a product with that id shows
                // as owned.
                if (AppHelper.isTestMode()) {
                    subscriptionMap = new JSONObject();
                    subscriptionMap.put("plan_id", "t1m1");
                }
                if (subscriptionMap != null) {
                    String subscriptionId = (String) subscriptionMap.get("plan_id");
                    // The match uses the product id, not the key built above.
                    if (p.getProductId().equals(subscriptionId)) {
                        hasSubscription = true;
                        currentTier = tier;
                    } else {
                        tiers.add(tier);
                    }
                } else { //Free user
                    tiers.add(tier);
                }
            } catch (JSONException e) {
                // A missing plan_id makes get throw JSONException, and the product is then listed
                // as buyable.
                tiers.add(tier);
            }

        }
        ArrayList<Feature> features = buildFeatures();

        showTiers(features, tiers, currentTier);
    }

    @Override
    public void onItemUnavailable(final String productId) {
        Analytics.trackPurchaseFailed(productId, source, feature,highlight,"item unavailable");
    }

    @Override
    public void onBillingIdle() {}

    /**
     * Shows a localized toast, then dismisses at once if the dialog is showing, or else sets
     * pendingDismiss so that onStart dismisses it.
     */
    @Override
    public void onServiceUnavailable(int errorCode) {
        Logger.debug("[PopupPremiumDialogFragment] onServiceUnavailable %d", errorCode);
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),Localizer.getInstance().getString("eas_service_unavailable_title",
                            R.string.eas_service_unavailable_title) ,Toast.LENGTH_LONG).show();
                }
            });
        }
        if (isShowing()) {
            dismissDialog();
        } else {
            pendingDismiss = true;
        }
    }

    /**
     * Queries the single product entry as a subscription when supported, otherwise as an in-app
     * product, otherwise not at all, with this fragment as the product callback.
     */
    @Override
    public void startBilling() {
        HashMap<String, FlaggedValue> productsMap = new HashMap<>();
        productsMap.put("t1subprod", new FlaggedValue(R.drawable.ic_diamond_48, AppHelper.isTestMode(), "subs"));
        if (Blue.areSubscriptionsPurchasesSupported()) {
            billingHelper.querySubscriptions(productsMap, this);
        } else if (Blue.areOneTimePurchasesSupported()) {
            billingHelper.queryInAppProducts(productsMap, this);
        }
    }

    @Override
    public void onLinkClicked(final String url) {
        Localizer l = Localizer.getInstance();
        String title = "";
        // Only the two known links get a localized title; any other URL still opens through
        // AppHelper's web view intent, with an empty title.
        switch (url) {
            case "http://bluemail.me/tos":
                title = l.getString("ios_terms_of_service", R.string.ios_terms_of_service);
                break;
            case "http://bluemail.me/privacy":
                title = l.getString("privacy_policy", R.string.ios_privacy_policy);
                break;
        }
        startActivity(AppHelper.getWebViewIntent(requireContext(),url, title));
    }

    /**
     * Five features in a fixed order, each with a description and a title looked up by key from
     * Localizer together with a string resource id.
     */
    public final ArrayList<Feature> buildFeatures() {
        Localizer l = Localizer.getInstance();
        ArrayList<Feature> features = new ArrayList<>();
        features.add(new Feature("gem", l.getString("generatibe_email_description_1", R.string.generatibe_email_description_1), l.getString("generative_email_title_1", R.string.generative_email_title_1)));
        features.add(new Feature("themes", l.getString("themes_description", R.string.themes_description), l.getString("themes_title", R.string.themes_title)));
        features.add(new Feature("new_features", l.getString("early_access_description", R.string.early_access_description), l.getString("early_access_title", R.string.early_access_title)));
        features.add(new Feature("vip_support", l.getString("vip_support_description", R.string.vip_support_description), l.getString("vip_support_title", R.string.vip_support_title)));
        features.add(new Feature("cross_platform", l.getString("cross_platform_description", R.string.cross_platform_description), l.getString("cross_platform_title", R.string.cross_platform_title)));
        return features;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    return displayMetrics;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
