/*
 * Web view fragment that shows onboarding slides. onCreate builds a script that assigns
 * translations, the slides JSON, a hidden-buttons flag and the start slide onto
 * window.onboarding_v2 and then calls its init. It passes that script and a JsBridge to
 * initWebView, and onViewCreated then loads the content. The page calls back through JsBridge.
 * initDone either runs its work at once or stores it in pendingInit, depending on the static
 * pageReady flag. Skip and done both finish onboarding when the host activity is an
 * UpgradeActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.belroria.blue.activity.UpgradeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingFragment extends WebViewFragment {

    public static final String TAG = OnboardingFragment.class.getSimpleName();

    /**
     * Being static, the flag is shared by every instance of this fragment, and initDone clears it
     * after using it, so each true value is used once.
     */
    public static boolean pageReady = false;
    /**
     * Work saved by initDone when pageReady was false.
     */
    public Runnable pendingInit;
    /**
     * Inserted into the script exactly as it stands, so it must already be a valid JavaScript
     * expression such as JSON text.
     */
    public String slidesJson;
    /**
     * Written into the script as startSlide, so it, like slidesJson, must be set before onCreate.
     */
    public int startSlide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The script is built at this point, so slidesJson must already be set when onCreate runs.
        super.initWebView ("onboarding", buildInitScript(), "leftHeaderClick", new JsBridge(), com.belroria.blue.R.layout.web_view_page);
    }

    public final String buildInitScript() {
        // Each value is assigned with its own statement and init is called last, so every value is
        // on window.onboarding_v2 before init runs.
        return createScriptBuilder()
            .append("window.onboarding_v2.").append("translationsObject=").append(buildTranslations()).append(";")
            .append("window.onboarding_v2.").append("slides=").append(slidesJson).append(";")
            .append("window.onboarding_v2.").append("isButtonsHidden=").append(true).append(";")
            .append("window.onboarding_v2.").append("startSlide=").append(startSlide).append(";")
            .append("window.onboarding_v2.init();")
            .toString();
    }

    public final JSONObject buildTranslations() {
        try {
            Localizer localizer = Localizer.getInstance();
            // Keys are the names written into the page. Each value comes from Localizer.getString
            // with the key and resource id paired with it, and the page key often differs from the
            // Localizer key; for example, Profile uses tab_profile.
            return new JSONObject()
                .put("Remove", localizer.getString("remove_action", com.belroria.blue.R.string.remove_action))
                .put("Confirm", localizer.getString("Confirm", com.belroria.blue.R.string.beta_app_name))
                .put("Cancel", localizer.getString("cancel_action", com.belroria.blue.R.string.cancel_action))
                .put("Save", localizer.getString("save_draft_action", com.belroria.blue.R.string.save_draft_action))
                .put("View", localizer.getString("View", com.belroria.blue.R.string.beta_app_name))
                .put("Name", localizer.getString("account_setup_names_user_name_label", com.belroria.blue.R.string.account_setup_names_account_name_label))
                .put("Email", localizer.getString("swipe_btn_contact_email", com.belroria.blue.R.string.swipe_btn_contact_email))
                .put("Upload_Image", localizer.getString("Upload_Image", com.belroria.blue.R.string.beta_app_name))
                .put("Profile_picture", localizer.getString("Profile_picture", com.belroria.blue.R.string.beta_app_name))
                .put("remove_modal_text", localizer.getString("remove_modal_text", com.belroria.blue.R.string.beta_app_name))
                .put("remove_contact_text", localizer.getString("remove_contact_text", com.belroria.blue.R.string.beta_app_name))
                .put("error_update_profile", localizer.getString("error_update_profile", com.belroria.blue.R.string.beta_app_name))
                .put("contact_info", localizer.getString("contact_info", com.belroria.blue.R.string.beta_app_name))
                .put("Profile", localizer.getString("tab_profile", com.belroria.blue.R.string.tab_profile))
                .put("field_validation_empty", localizer.getString("field_validation_empty", com.belroria.blue.R.string.beta_app_name))
                .put("name_validation_empty", localizer.getString("name_validation_empty", com.belroria.blue.R.string.beta_app_name))
                .put("email_validation_empty", localizer.getString("email_validation_empty", com.belroria.blue.R.string.beta_app_name))
                .put("email_validation_valid", localizer.getString("email_validation_valid", com.belroria.blue.R.string.beta_app_name))
                .put("Group_info", localizer.getString("Group_info", com.belroria.blue.R.string.beta_app_name))
                .put("team_info", localizer.getString("team_info", com.belroria.blue.R.string.beta_app_name))
                .put("username", localizer.getString("account_setup_incoming_username_label", com.belroria.blue.R.string.account_setup_incoming_username_label));
        } catch (JSONException e) {
            // On a JSONException every translation is dropped and null is returned, which
            // buildInitScript appends as the translations value.
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        // Content is loaded once the view exists, and initWebView has already run in onCreate, so
        // the script and bridge are in place before loading starts.
        loadContent();
    }

    /**
     * Methods marked JavascriptInterface can be called from page scripts, and the WebView calls
     * them on a background thread, not the main thread.
     */
    public final class JsBridge {
        @JavascriptInterface
        public void initDone (String id) {
            Runnable onFinish = new Runnable() {
                @Override
                public void run() {
                    // Running the work creates a RequestHandler for the id given to initDone,
                    // whose handle returns a new Object for any data.
                    new RequestHandler(id) {
                        @Override
                        public Object handle(JSONObject data, String id) {
                            return new Object();
                        }
                    };
                }
            };
            // Run now if the page is ready, otherwise keep it for later
            if (pageReady) {
                // pageReady is cleared after the run, so a second initDone before it is set true
                // again stores its work in pendingInit instead.
                onFinish.run();
                pageReady = false;
            } else {
                pendingInit = onFinish;
            }
        }

        @JavascriptInterface
        public void onClickSkip (String id) {
            // getActivity returns null when the fragment is detached; the instanceof test is then
            // false and nothing happens.
            FragmentActivity activity = getActivity();
            if (activity instanceof UpgradeActivity) {
                ((UpgradeActivity) activity).finishOnboarding();
            }
        }

        @JavascriptInterface
        public void onClickDone (String id) {
            // Done does exactly what skip does.
            FragmentActivity activity = getActivity();
            if (activity instanceof UpgradeActivity) {
                ((UpgradeActivity) activity).finishOnboarding();
            }
        }
    }
}
