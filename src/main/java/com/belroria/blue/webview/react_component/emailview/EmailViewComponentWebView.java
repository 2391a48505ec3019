/*
 * Shows meeting requests in the bundled email_view page. showMeetingRequest loads the page and,
 * once it has finished, starts a MeetingRequestTask that is given this view.
 * onMeetingRequestResult passes a result and its request to the page's
 * window.onMeetingRequestResult.
 */
package com.belroria.blue.webview.react_component.emailview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import org.json.JSONObject;

import unnamed.MeetingRequestTask;

/**
 * The web view of the e-mail view component. A message's meeting request is parsed by the engine
 * ({@link MeetingRequestTask}) and its result handed to the component's page.
 */
public class EmailViewComponentWebView extends ComponentCustomWebView {
    public static final String PAGE_URL = "file:///android_asset/email_view/index.html";

    public EmailViewComponentWebView(Context context) {
        super(context);
    }

    public EmailViewComponentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the component's page; once it has loaded, the engine parses the request for it.
     */
    public void showMeetingRequest(final InfraMessage.MeetingRequest request) {
        // Each call replaces the view's client, so only the latest request is parsed when the page
        // finishes loading.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoaded(true);
                // Started only after the load, so the page's handler exists when the result is
                // passed in.
                new MeetingRequestTask(getContext(), EmailViewComponentWebView.this).execute(request);
            }
        });
        loadUrl(PAGE_URL);
    }

    /** Gives the page the engine's parsed request (null when it could not), with the request it was asked. */
    public void onMeetingRequestResult(String result, String requestJson) {
        // result is quoted as a JavaScript string literal (a"b becomes "a\"b"), while requestJson
        // is inserted as it is and must already be valid JSON.
        evaluateJavascript("window.onMeetingRequestResult(" + (result != null ? JSONObject.quote(result) : "null")
                + ", " + requestJson + ")", null);
    }
}
