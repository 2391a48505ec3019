/*
 * Runs a device-sync onboarding flow inside a WebView by loading a bundled HTML page and driving
 * it with injected JavaScript. onCreate inflates the layout and calls setupWebView, which reads
 * the page from assets, registers the MagicSyncInterface singleton under the JavaScript name
 * MagicSyncWebInterface, and on each page finish calls loadSyncPage. loadSyncPage gathers theme,
 * scenario, accounts and the saved username, then evaluates the script from buildInitScript, which
 * fills window.syncDevices and routes window.native callbacks back to that Java object. Account
 * choice is carried in accountSelected and pendingEmail and applied in onResume, and a finished
 * flag on Blue is cleared when the page loads and set again when the activity is destroyed.
 */
package com.belroria.blue.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AccountSetupOAuthBase;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import unnamed.Analytics;
import unnamed.AppHolder;
import unnamed.GlobalSettingsSyncer;
import unnamed.MagicSyncInterface;
import unnamed.Account;
import unnamed.ThemeSettings;
import unnamed.Localizer;

/**
 * Activity that owns the web view, the progress bar and the account-selection state shared with
 * MagicSyncInterface, which receives this instance in setupWebView.
 */
public class MagicSyncWeb extends Activity {

    /**
     * Set through setAccountSelected and read by completeAccountSelection, which resets it to
     * false once the selection has been applied.
     */
    public boolean accountSelected = false;
    /**
     * Email of the account chosen in the web flow; completeAccountSelection matches it against the
     * stored accounts and then resets it to null.
     */
    public String pendingEmail = null;
    /**
     * Refreshed from preferences each time buildInitScript runs, so showUsernameToast sees the
     * value that was sent to the page.
     */
    public String magicSyncUsername = null;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Null until initBackAction runs inside setupWebView; onBackPressed posts it to the UI thread.
     */
    public Runnable leftHeaderClickAction;
    /**
     * Built once when the class is initialized, so every init script embeds the same object with
     * the strings resolved at that moment.
     */
    public static final JSONObject translations;

    static {
        translations = buildTranslations();
    }

    /**
     * Static accessors that let the anonymous listeners below reach the activity's views through
     * MagicSyncWeb.this.
     */
    public static ProgressBar getProgressBar(MagicSyncWeb activity){
        return activity.progressBar;
    }

    public static WebView getWebView(MagicSyncWeb activity){
        return activity.webView;
    }
    /**
     * Entry point used by the page-finished callback to inject the init script.
     */
    public static void initSyncPage(MagicSyncWeb activity){
        activity.loadSyncPage();
    }

    /**
     * Builds the localized UI strings handed to the MagicSync web page.
     *
     * @return A JSONObject containing translation keys from the web sync flow
     */

    public static JSONObject buildTranslations()
    {
        // Collects translation keys the page reads, each mapped to a string resolved through
        // Localizer with an Android resource id as the second argument.
        JSONObject res = new JSONObject();
        // Any exception stops filling at that point; the keys already put stay in the object and
        // it is still returned, possibly empty.
        try {
            Localizer localizer = Localizer.getInstance();
            res.put("next", localizer.getString("magic_sync_next", R.string.magic_sync_next));
            res.put("back", localizer.getString("magic_sync_back", R.string.magic_sync_back));
            res.put("click", localizer.getString("magic_sync_click", R.string.magic_sync_click));
            res.put("done", localizer.getString("magic_sync_done", R.string.magic_sync_done));
            res.put("close", localizer.getString("close", R.string.close));
            res.put("later", localizer.getString("magic_sync_later", R.string.magic_sync_later));
            res.put("magic_sync", localizer.getString("magic_sync_magic_sync", R.string.magic_sync_magic_sync));
            res.put("loader_text_verify", localizer.getString("magic_sync_loader_text_verify", R.string.magic_sync_loader_text_verify));
            res.put("loader_text_get", localizer.getString("magic_sync_loader_text_get", R.string.magic_sync_loader_text_get));
            res.put("settings", localizer.getString("magic_sync_settings", R.string.magic_sync_settings));
            res.put("sync", localizer.getString("magic_sync_sync", R.string.magic_sync_sync));
            res.put("retrieving_sync_code", localizer.getString("magic_sync_retrieving_sync_code", R.string.magic_sync_retrieving_sync_code));
            res.put("loader_text_first", localizer.getString("magic_sync_loader_text_first", R.string.magic_sync_loader_text_first));
            res.put("loader_text_second", localizer.getString("magic_sync_loader_text_second", R.string.magic_sync_loader_text_second));
            // Strings built with getFormattedString receive the app name as their format argument,
            // so they can name the app in the text.
            res.put("welcome_text", localizer.getFormattedString("magic_sync_welcome_text", R.string.magic_sync_welcome_text, localizer.getAppName()));
            res.put("generate_sync_code", localizer.getString("magic_sync_generate_sync_code", R.string.magic_sync_generate_sync_code));
            res.put("add_sync_code", localizer.getString("magic_sync_add_sync_code", R.string.magic_sync_add_sync_code));
            res.put("select_sync_method_text", localizer.getFormattedString("magic_sync_select_sync_method_text", R.string.magic_sync_select_sync_method_text, localizer.getAppName()));
            res.put("select_sync_method_generate_btn_text", localizer.getString("magic_sync_select_sync_method_generate_btn_text", R.string.magic_sync_select_sync_method_generate_btn_text));
            res.put("verify_code_helper_text_bottom", localizer.getString("magic_sync_verify_code_helper_text_bottom", R.string.magic_sync_verify_code_helper_text_bottom));
            res.put("generate_code_helper_point_1", localizer.getString("magic_sync_generate_code_helper_point_1", R.string.magic_sync_generate_code_helper_point_1));
            res.put("i_have_magic_sync_number", localizer.getString("magic_sync_i_have_magic_sync_number", R.string.magic_sync_i_have_magic_sync_number));
            res.put("generate_code_input_label", localizer.getString("magic_sync_generate_code_input_label", R.string.magic_sync_generate_code_input_label));
            res.put("generate_code_helper_text_start", localizer.getFormattedString("magic_sync_generate_code_helper_text_start", R.string.magic_sync_generate_code_helper_text_start, localizer.getAppName()));
            res.put("enter_number_above", localizer.getString("magic_sync_enter_number_above", R.string.magic_sync_enter_number_above));
            res.put("enter_number_from_above", localizer.getString("magic_sync_enter_number_from_above", R.string.magic_sync_enter_number_from_above));
            res.put("verify_code_input_label", localizer.getString("magic_sync_verify_code_input_label", R.string.magic_sync_verify_code_input_label));
            res.put("verify_code_helper_text_start", localizer.getFormattedString("magic_sync_verify_code_helper_text_start", R.string.magic_sync_verify_code_helper_text_start, localizer.getAppName()));
            res.put("verify_code_helper_point_1", localizer.getFormattedString("magic_sync_verify_code_helper_point_1", R.string.magic_sync_verify_code_helper_point_1, localizer.getAppName()));
            res.put("sync_settings_welcome_text", localizer.getFormattedString("magic_sync_sync_settings_welcome_text", R.string.magic_sync_sync_settings_welcome_text, localizer.getAppName()));
            res.put("verify_code_helper_text_cta_text", localizer.getString("magic_sync_verify_code_helper_text_cta_text", R.string.magic_sync_verify_code_helper_text_cta_text));
            res.put("sync_error_dialog_text", localizer.getString("magic_sync_sync_error_dialog_text", R.string.magic_sync_sync_error_dialog_text));
            res.put("sync_success_message", localizer.getString("magic_sync_sync_success_message", R.string.magic_sync_sync_success_message));
            res.put("verification_successful", localizer.getString("magic_sync_verification_successful", R.string.magic_sync_verification_successful));
            res.put("settings_synced_successfully", localizer.getString("magic_sync_settings_synced_successfully", R.string.magic_sync_settings_synced_successfully));
            res.put("account_status", localizer.getString("magic_sync_account_status", R.string.magic_sync_account_status));
            res.put("import_sync_settings", localizer.getString("magic_sync_import_sync_settings", R.string.magic_sync_import_sync_settings));
            res.put("global_settings", localizer.getString("magic_sync_global_settings", R.string.magic_sync_global_settings));
            res.put("account_settings", localizer.getString("magic_sync_account_settings", R.string.magic_sync_account_settings));
            res.put("finish_bottom_text", localizer.getString("magic_sync_finish_bottom_text", R.string.magic_sync_finish_bottom_text));
            // This key is a display phrase with spaces and a dash rather than a snake_case id; the
            // page has to look it up by exactly this text.
            res.put("MagicSync - Devices Linked", localizer.getString("magic_sync_devices_linked", R.string.magic_sync_devices_linked));
            res.put("conn_issue_text", localizer.getString("conn_issue_text", R.string.conn_issue_text));
            res.put("learn_more", localizer.getString("magic_sync_learn_more", R.string.magic_sync_learn_more));
            res.put("go_to", localizer.getString("magic_sync_go_to", R.string.magic_sync_go_to));
            res.put("on_android", localizer.getString("magic_sync_on_android", R.string.magic_sync_on_android));
            res.put("on_ios", localizer.getString("magic_sync_on_ios", R.string.magic_sync_on_ios));
            res.put("on_desktop", localizer.getString("magic_sync_on_desktop", R.string.magic_sync_on_desktop));
            res.put("android_path", localizer.getString("magic_sync_android_path", R.string.magic_sync_android_path));
            res.put("ios_path", localizer.getString("magic_sync_ios_path", R.string.magic_sync_ios_path));
            res.put("desktop_path", localizer.getString("magic_sync_desktop_path", R.string.magic_sync_desktop_path));
            res.put("choose_your_device", localizer.getString("magic_sync_choose_your_device", R.string.magic_sync_choose_your_device));
            res.put("sync_settings_button_label", localizer.getString("magic_sync_sync_settings_button_label", R.string.magic_sync_sync_settings_button_label));
            res.put("connected_on", localizer.getString("magic_sync_connected_on", R.string.magic_sync_connected_on));
            res.put("select_email_title", localizer.getString("magic_sync_select_email_title", R.string.magic_sync_select_email_title));
            res.put("select_email_description", localizer.getString("magic_sync_select_email_description", R.string.magic_sync_select_email_description));
            res.put("complete_text_1", localizer.getString("magic_sync_complete_text_1", R.string.magic_sync_complete_text_1));
            res.put("complete_text_2", localizer.getFormattedString("magic_sync_complete_text_2", R.string.magic_sync_complete_text_2, localizer.getAppName()));
            res.put("complete_link_text", localizer.getString("magic_sync_complete_link_text", R.string.magic_sync_complete_link_text));
            res.put("username_welcome_title", localizer.getString("magic_sync_username_welcome_title", R.string.magic_sync_username_welcome_title));
            res.put("username_welcome_subtitle", localizer.getString("magic_sync_username_welcome_subtitle", R.string.magic_sync_username_welcome_subtitle));
            res.put("username_welcome_btn_next", localizer.getString("magic_sync_username_welcome_btn_next", R.string.magic_sync_username_welcome_btn_next));
            res.put("username_finish_title", localizer.getString("magic_sync_username_finish_title", R.string.magic_sync_username_finish_title));
            res.put("username_validation_rules", localizer.getString("magic_sync_username_validation_rules", R.string.magic_sync_username_validation_rules));
            res.put("username_validaion_error_1", localizer.getString("magic_sync_username_validaion_error_1", R.string.magic_sync_username_validaion_error_1));
            res.put("username_validaion_error_2", localizer.getString("magic_sync_username_validaion_error_2", R.string.magic_sync_username_validaion_error_2));
            res.put("username_validaion_error_3", localizer.getString("magic_sync_username_validaion_error_3", R.string.magic_sync_username_validaion_error_3));
            res.put("username_create_error_1", localizer.getString("magic_sync_username_create_error_1", R.string.magic_sync_username_create_error_1));
            res.put("username_create_error_2", localizer.getString("magic_sync_username_create_error_2", R.string.magic_sync_username_create_error_2));
            res.put("username_create_error_3", localizer.getString("magic_sync_username_create_error_3", R.string.magic_sync_username_create_error_3));
            res.put("username_create_error_4", localizer.getString("magic_sync_username_create_error_4", R.string.magic_sync_username_create_error_4));
            res.put("username_create_error_5", localizer.getString("magic_sync_username_create_error_5", R.string.magic_sync_username_create_error_5));
            res.put("username_create_error_6", localizer.getString("magic_sync_username_create_error_6", R.string.magic_sync_username_create_error_6));
            res.put("username_create_error_7", localizer.getString("magic_sync_username_create_error_7", R.string.magic_sync_username_create_error_7));
            res.put("username_create_error_8", localizer.getString("magic_sync_username_create_error_8", R.string.magic_sync_username_create_error_8));
            res.put("on_mobile", localizer.getString("magic_sync_on_mobile", R.string.magic_sync_on_mobile));
            res.put("username_help_tooltip", localizer.getString("magic_sync_username_help_tooltip", R.string.magic_sync_username_help_tooltip));
            res.put("username_create_header", localizer.getString("magic_sync_username_create_header", R.string.magic_sync_username_create_header));
            res.put("username_info_text", localizer.getString("magic_sync_username_info_text", R.string.magic_sync_username_info_text));
            res.put("select_your_main_username", localizer.getString("magic_sync_select_your_main_username", R.string.magic_sync_select_your_main_username));
            res.put("ok", localizer.getString("magic_sync_ok", R.string.magic_sync_ok));
            res.put("submit", localizer.getString("magic_sync_submit", R.string.magic_sync_submit));
            res.put("this_accont_is_fine", localizer.getString("magic_sync_this_accont_is_fine", R.string.magic_sync_this_accont_is_fine));
            res.put("password_not_match", localizer.getString("magic_sync_password_not_match",R.string.magic_sync_password_not_match));
            res.put("success_sync_msg", localizer.getString("magic_sync_success_sync_msg", R.string.magic_sync_success_sync_msg));
            res.put("tooltip_title", localizer.getFormattedString("magic_sync_tooltip_title", R.string.magic_sync_tooltip_title, localizer.getAppName()));
            res.put("enter_password_for_email", localizer.getString("magic_sync_enter_password_for_email", R.string.magic_sync_enter_password_for_email));
            res.put("enter_password_notify_msg", localizer.getString("magic_sync_enter_password_notify_msg", R.string.magic_sync_enter_password_notify_msg));
            res.put("why_password_required_btn", localizer.getString("magic_sync_why_password_required_btn", R.string.magic_sync_why_password_required_btn));
            res.put("continue_later", localizer.getString("magic_sync_continue_later", R.string.magic_sync_continue_later));
            res.put("certificate_error_header", localizer.getString("magic_sync_certificate_error_header", R.string.magic_sync_certificate_error_header));
            res.put("certificat_error_top_info_text", localizer.getString("magic_sync_certificat_error_top_info_text", R.string.magic_sync_certificat_error_top_info_text));
            res.put("certificat_error_top_info_question", localizer.getString("magic_sync_certificat_error_top_info_question", R.string.magic_sync_certificat_error_top_info_question));
            res.put("certificate_error_list_header_first_text", localizer.getString("magic_sync_certificate_error_list_header_first_text", R.string.magic_sync_certificate_error_list_header_first_text));
            res.put("certificate_error_list_header_second_text", localizer.getString("magic_sync_certificate_error_list_header_second_text", R.string.magic_sync_certificate_error_list_header_second_text));
            res.put("certificate_error_list_first", localizer.getString("magic_sync_certificate_error_list_first", R.string.magic_sync_certificate_error_list_first));
            res.put("certificate_error_list_second", localizer.getString("magic_sync_certificate_error_list_second", R.string.magic_sync_certificate_error_list_second));
            res.put("certificate_error_list_third", localizer.getString("magic_sync_certificate_error_list_third", R.string.magic_sync_certificate_error_list_third));
            res.put("certificate_error_list_fourth", localizer.getString("magic_sync_certificate_error_list_fourth", R.string.magic_sync_certificate_error_list_fourth));
            res.put("certificate_error_list_fifth", localizer.getString("magic_sync_certificate_error_list_fifth", R.string.magic_sync_certificate_error_list_fifth));
            res.put("try_again", localizer.getString("magic_sync_try_again", R.string.magic_sync_try_again));
            res.put("ignore", localizer.getString("magic_sync_ignore", R.string.magic_sync_ignore));
            res.put("enter_password", localizer.getString("magic_sync_enter_password", R.string.magic_sync_enter_password));
            res.put("failed_to_sync_settings", localizer.getString("magic_sync_failed_to_sync_settings",R.string.magic_sync_failed_to_sync_settings));
            res.put("unlink_device_success_message", localizer.getString("magic_sync_unlink_device_success_message",R.string.magic_sync_unlink_device_success_message));
            res.put("unlink_device_settings_text", localizer.getString("magic_sync_unlink_device_settings_text",R.string.magic_sync_unlink_device_settings_text));
            res.put("choose_device", localizer.getString("magic_sync_choose_device", R.string.magic_sync_choose_device));
            res.put("unlink_device_settings_button_label", localizer.getString("magic_sync_unlink_device_settings_button_label", R.string.magic_sync_unlink_device_settings_button_label));
            res.put("unlink_devices", localizer.getString("magic_sync_unlink_devices", R.string.magic_sync_unlink_devices));
            res.put("connection_error_1", localizer.getString("magic_sync_cnnection_error_1", R.string.magic_sync_connection_error_1));
            res.put("connection_error_2", localizer.getString("magic_sync_cnnection_error_2", R.string.magic_sync_connection_error_2));
            res.put("verification_error_body", localizer.getString("magic_sync_verification_error_body", R.string.magic_sync_verification_error_body));
            res.put("verification_error_title", localizer.getString("magic_sync_verification_error_title", R.string.magic_sync_verification_error_title));
        } catch (Exception e) {}
        // Never null: the caller always gets an object, even when every lookup failed.
        return res;
    }


    /**
     * Reads synchronously on the calling thread; returns null when no username has been stored
     * yet.
     */
    public static String getSavedUsername(){
        BluePreferences bp = BluePreferences.getPreferences(AppHolder.getContext());
        SharedPreferences sp = bp.getSharedPreferences();
        return sp.getString("magic_sync_username",null);
    }
    /**
     * Stores a username only if none is saved yet; a null or empty argument returns at once with
     * nothing queued.
     */
    public static void saveUsername(String username){
        if (StringUtils.isEmpty(username))return;

        // The preference read and write run on the shared AsyncTask pool, so the caller does not
        // wait for the commit.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluePreferences bp = BluePreferences.getPreferences(AppHolder.getContext());
                    SharedPreferences sp = bp.getSharedPreferences();
                    // Only the first saved value is kept: with "anna" already stored, a later call
                    // with "ben" finds og non-null and writes nothing.
                    String og = sp.getString("magic_sync_username",null);
                    if (og == null){
                        SharedPreferences.Editor editor = bp.getSharedPreferences().edit();
                        editor.putString("magic_sync_username",username);
                        // commit writes synchronously, which is acceptable here because this runs
                        // on a pool thread; any exception is dropped and nothing is saved.
                        editor.commit();
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * Builds the JavaScript snippet that is run in the web view
     * after the HTML page finishes loading.
     *
     * It:
     * - Creates the `window.native.get` and `window.native.post` objects and
     *   maps their callbacks (`onFinish`, `onClose`, etc.) to `MagicSyncWebInterface`
     * - Sets brand name, scenario, learn-more link, translations, theme,
     *   saved username and bar options on `window.syncDevices`
     * - Sets `window.accountList`
     * - Calls `window.syncDevices.init()`
     */
    public final String buildInitScript(String brandName, String learnMoreLink, String theme,
                                   boolean nativeBar, JSONArray accountList, String syncScenario){

        // Side effect: refreshes the magicSyncUsername field, which showUsernameToast reads after
        // loadSyncPage calls this method.
        magicSyncUsername = MagicSyncWeb.getSavedUsername();
        // String values pass through JSONObject.quote to become JavaScript string literals, and
        // String.valueOf turns a null argument into the text null, so a null brandName becomes the
        // string "null". translations and accountList are appended as JSON text and become object
        // and array literals. A null username becomes an empty string literal. Every property is
        // set before window.syncDevices.init() runs last, and window.syncDevices must already
        // exist on the page, or the first assignment to it throws.
        return new StringBuilder()
                .append("window.native = {};")
                .append("window.native.get = window.native.get || {};")
                .append("window.native.post = window.native.post || {};")
                .append("window.syncDevices.brandName = ").append(JSONObject.quote(String.valueOf(brandName))).append(";")
                .append("window.syncDevices.syncScenario = ").append(JSONObject.quote(String.valueOf(syncScenario))).append(";")
                .append("window.syncDevices.isDM = ").append(true).append(";")
                .append("window.syncDevices.learnMoreLink = ").append(JSONObject.quote(String.valueOf(learnMoreLink))).append(";")
                .append("window.syncDevices.translationsObject = ").append(translations).append(";")
                .append("window.syncDevices.theme = ").append(JSONObject.quote(String.valueOf(theme))).append(";")
                .append("window.syncDevices.username = ").append(magicSyncUsername != null ? JSONObject.quote(magicSyncUsername) : "\"\"" ).append(";")
                .append("window.accountList = ").append(accountList).append(";")
                .append("window.syncDevices.nativeBar = ").append(nativeBar).append(';')
                .append("window.syncDevices.showSyncSettings = ").append(true).append(';')

                .append("window.native.get.sendAnalytics = (data)=>{MagicSyncWebInterface.sendAnalytics(JSON.stringify(data))};")

                .append("window.native.post.onFinish = ()=>{MagicSyncWebInterface.onFinish();};")
                .append("window.native.post.onCancel = ()=>{MagicSyncWebInterface.onFinish();};")
                .append("window.native.post.onBack = ()=>{MagicSyncWebInterface.onBack();};")
                .append("window.native.post.onSubmit = ()=>{MagicSyncWebInterface.onFinish();};")
                .append("window.native.get.onSave = ()=>{MagicSyncWebInterface.onFinish();};")
                .append("window.native.get.syncSettingsClient = ({uid})=>{MagicSyncWebInterface.syncSettingsClient(uid);};")

                .append("window.native.get.handleLinkClick = (url)=>{MagicSyncWebInterface.handleLinkClick(url);};")
                .append("window.native.post.onClose = ()=>{MagicSyncWebInterface.onFinish();};")
                .append("window.native.post.onExit = ()=>{MagicSyncWebInterface.onFinish();};")

                .append("window.native.get.authAccount = (data)=>{MagicSyncWebInterface.authAccount(JSON.stringify(data));};")

                .append("window.native.get.verifyUsername = (data)=>{MagicSyncWebInterface.verifyUsername(JSON.stringify(data));};")
                .append("window.native.get.validateUsername = (data)=>{MagicSyncWebInterface.requestUsername(JSON.stringify(data));};")
                .append("window.native.get.unlinkDeviceSettingsClient = (data)=>{MagicSyncWebInterface.unlinkDeviceSettingsClient(JSON.stringify(data));};")
                .append("window.native.get.getAllDevices = ()=>{MagicSyncWebInterface.getAllDevices()};")
                .append("window.native.get.requestSyncCode = (data) =>{MagicSyncWebInterface.requestSyncCode(JSON.stringify(data));};")
                .append("window.native.get.verifySyncCode = (code) =>{MagicSyncWebInterface.requestVerifyCode(JSON.stringify(code));};")
                .append("window.syncDevices.init();")
                .toString();
    }

    /**
     * Sets up the left header click action for the MagicSync web onboarding flow.
     *
     * This defines a `Runnable` that delivers a JavaScript call to
     * `window.leftHeaderClick()` inside the MagicSync flow, allowing the
     * JS layer to decide how to handle the back button
     */
    public final void initBackAction(){
        // Built once per setupWebView call; each back press runs this same Runnable.
        leftHeaderClickAction = new Runnable() {
            @Override
            public void run() {
                // The null callback discards the result; the page itself must define
                // window.leftHeaderClick for a back press to have any effect.
                getWebView(MagicSyncWeb.this).evaluateJavascript("window.leftHeaderClick()", null);

            }
        };
    }

    public String getPendingEmail(){
        return pendingEmail;
    }

    public final void setupWebView(){
        try {
            // Done first so onBackPressed already has a Runnable even if a later step throws.
            initBackAction();

            // Reports load progress: below 100 the bar is shown with the current value, for
            // example 40, and at 100 the bar is hidden and the web view is shown.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    if (progress == 100){
                        getProgressBar(MagicSyncWeb.this).setVisibility(View.GONE);
                        getWebView(MagicSyncWeb.this).setVisibility(View.VISIBLE);
                    }else {
                        getProgressBar(MagicSyncWeb.this).setVisibility(View.VISIBLE);
                        getProgressBar(MagicSyncWeb.this).setProgress(progress);
                    }
                }
            });

            // Throws if the asset is missing; the outer catch then swallows it and no page is
            // loaded.
            InputStream localHtmlStream = getAssets().open("magic_sync/sync_devices.html");
            // Posting global settings runs on a pool thread in parallel with the page load; it is
            // attempted only when Blue reports they were not posted yet, and its failures are
            // ignored.
            if (!Blue.globalSettingsPosted()){
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GlobalSettingsSyncer.postGlobalSettings();
                        }catch (Exception e) {}
                    }
                });
            }
            // The page is loaded only when a stream was opened and its content was read.
            if (localHtmlStream != null) {
                String htmlContent;
                // The whole asset is read into one string, and the finally block closes the stream
                // even if reading throws.
                try {
                    htmlContent = IOUtils.toString(localHtmlStream);
                } finally {
                    IOUtils.closeQuietly(localHtmlStream);
                }
                if (htmlContent != null) {
                    // The base URL makes relative references in the HTML resolve under the
                    // magic_sync asset folder.
                    webView.loadDataWithBaseURL("file:///android_asset/magic_sync", htmlContent, "text/html", "UTF-8", null);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The singleton receives this activity and the web view before it is exposed
                    // as MagicSyncWebInterface, the name that every arrow function in the init
                    // script calls.
                    MagicSyncInterface magicSyncWebInterface = MagicSyncInterface.getInstance();
                    magicSyncWebInterface.init(MagicSyncWeb.this, webView, MagicSyncWeb.this);
                    webView.addJavascriptInterface(magicSyncWebInterface, "MagicSyncWebInterface");
                    webView.getSettings().setDisplayZoomControls(false);
                    // Each finished page load calls loadSyncPage again, so a reload injects the
                    // init script once more and clears the finished flag again.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            initSyncPage(MagicSyncWeb.this);
                        }
                    });
                }
            }
        }catch (Exception e){}
    }

    /**
     * Plain read of the flag; unlike the setter it is not synchronized.
     */
    public boolean isAccountSelected()
    {
        return this.accountSelected;
    }

    /**
     * Applies the account picked in the web flow; does nothing unless accountSelected is true.
     */
    public final void completeAccountSelection(){
        if (isAccountSelected()){
            Account selectedAccount = null;
            // Takes the first stored account whose email equals pendingEmail; when pendingEmail is
            // null, equals returns false for every account and nothing is selected.
            for (Account a : BluePreferences.getPreferences(this).getAccounts()){
                if (a.getEmail().equals(getPendingEmail())){
                    selectedAccount = a;
                    break;
                }
            }
            // The default account changes only when a match exists and Blue does not report the
            // flow as finished.
            if (selectedAccount != null && !Blue.isMagicSyncFinished()){
                BluePreferences.getPreferences(this).setDefaultAccount(selectedAccount);
            }
            // The flag and email are reset and the interface is notified whether or not a match
            // was found, so each selection is handled once.
            setAccountSelected(false);
            pendingEmail = null;
            MagicSyncInterface.getInstance().onAccountSelectionComplete();
        }
    }
    /**
     * Runs on page finish and hands the current theme, scenario, account list and saved username
     * to the page.
     */
    public final void loadSyncPage(){

        boolean darkTheme = ThemeSettings.getInstance().darkTheme;
        String theme = darkTheme ? "dark" : "light";
        // Scenario comes from the "scenario" intent extra and is null when absent; it is passed to
        // Analytics and to the interface before the script is built.
        String syncScenario = getIntent() != null ? getIntent().getStringExtra("scenario") : null;
        Analytics.setScenario(syncScenario);
        MagicSyncInterface.getInstance().setScenario(syncScenario);

        String brandName = Localizer.getInstance().getAppName();
        // Passed unchanged into the init script as learnMoreLink.
        String learMoreLink = "http://help.example/magicsync-sync-accounts-across-devices/";

        // A JSONException while filling the array leaves it holding only the accounts added before
        // the failure.
        List<Account> accountList = BluePreferences.getPreferences(this).getAccounts();
        JSONArray accountListArray = new JSONArray();
        try {
            for (Account p : accountList){
                // Each available account becomes an object holding its email under emailAddress
                // and an empty problems array. Two accounts give an array of two such objects, in
                // the same order as getAccounts.
                accountListArray.put(new JSONObject().put("emailAddress",p.getEmail()).put("problems", new JSONArray()));
            }
        }catch (JSONException e){}

        // nativeBar is fixed to false for this page.
        String initSyncDevices = buildInitScript(brandName,learMoreLink,theme,false,accountListArray,syncScenario);
        // The script runs in the page's context; its result is discarded because the callback is
        // null.
        webView.evaluateJavascript(initSyncDevices, null);

        //clear the finished flag
        Blue.setMagicSyncFinished(false);
        // Called after buildInitScript so the toast shows the username that was just read from
        // preferences.
        showUsernameToast();
    }

    /**
     * Synchronized on the activity instance, like setPendingEmail.
     */
    public synchronized void setAccountSelected(boolean selected) {
        this.accountSelected = selected;
    }

    /**
     * Stores the email that completeAccountSelection later matches against the stored accounts.
     */
    public synchronized void setPendingEmail(String pendingEmail)
    {
        this.pendingEmail= pendingEmail;
    }

    /**
     * Does not call super, so a back press never finishes the activity directly; the page decides
     * what back means through window.leftHeaderClick.
     */
    @Override
    public void onBackPressed() {
        // onBackPressed already runs on the UI thread, so runOnUiThread runs the action
        // immediately.
        this.runOnUiThread(leftHeaderClickAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes and returns before setContentView, so no web view is set
        // up and no flow state is rebuilt.
        if (savedInstanceState != null){
            //the MagicSync flow is not restored after the activity is recreated
            finish();
            return;
        }

        // The views must be found before setupWebView, which uses both webView and progressBar.
        setContentView(R.layout.web_view_page);
        progressBar = findViewById(R.id.loading_progress);
        webView = findViewById(R.id.webview);
        setupWebView();
    }

    @Override
    public void onDestroy() {
        // Marks the flow finished; loadSyncPage clears this again, and while it is true
        // completeAccountSelection does not change the default account.
        Blue.setMagicSyncFinished(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selection is not applied while an OAuth setup is in progress; a later resume after the
        // flag clears applies it, as pendingEmail and accountSelected are kept until then.
        if (!AccountSetupOAuthBase.oauthInProgress) {
            this.completeAccountSelection();
        }
    }

    /**
     * Shows a toast only when Blue.DEV_MODE is set: a fixed message when no username is saved,
     * otherwise the username itself.
     */
    public void showUsernameToast(){
        if (Blue.DEV_MODE){
            if (magicSyncUsername == null){
                Toast.makeText(this,"No Userame",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, magicSyncUsername,Toast.LENGTH_LONG).show();
            }
        }
    }
}
