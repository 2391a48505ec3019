/*
 * Base activity that shows one HTML page from the app's assets in a WebView and lets that page
 * talk to Java. A subclass sets the asset folder, init script, bridge object and layout, then
 * calls onCreate, which inflates the layout and loads the page. When loading finishes, the init
 * script runs once and the view is revealed. Page calls either reach the bridge directly or go
 * through JsRequestHandler, which does the work on a pool thread and replies through
 * window.receivedNativeResponse. Every path back into the page goes through evaluateJavascript on
 * the UI thread.
 */
package com.belroria.blue.webview;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

import unnamed.Account;
import unnamed.ApiResponse;
import unnamed.AppHelper;
import org.apache.commons.lang.StringUtils;

public abstract class ComponentActivity extends AppCompatActivity {

    public ProgressBar loadingProgress;

    /**
     * Picks the window.native namespace that a binding is attached to. NONE attaches it directly
     * to window.
     */
    public enum RequestMethod{
        GET,NONE,POST
    }

    public WebView webView;
    public Runnable backAction;
    /**
     * The back key calls window.<this name>() in the page. It can be changed through
     * setBackCallbackName or configure.
     */
    public String backCallbackName = "nativeBack";
    /**
     * The file read from inside assetDir unless configureWithPage replaces it.
     */
    public String pageFile = "index.html";
    public Object jsInterface;
    public boolean pageLoaded;
    public String initScript;
    public String assetDir;
    public int layoutRes = R.layout.web_view_page;
    /**
     * Together with pageLoaded, this ensures the init script runs at most once even if the page
     * reports finishing again.
     */
    public boolean scriptInjected = false;


    public void configure(String assetDir,String initScript,String backCallback,Object jsInterface,int layoutResource) {
        setAssetDir(assetDir);
        setJsInterface(jsInterface);
        setInitScript(initScript);
        setLayoutRes(layoutResource);
        setBackCallbackName(backCallback);
    }

    /**
     * pageFile is set first, though the order does not matter because configure never touches it.
     */
    public void configureWithPage(String assetDir,String initScript,String backCallback,Object jsInterface,int layoutResource,String pageFile) {
        this.pageFile = pageFile;
        configure(assetDir,initScript,backCallback,jsInterface,layoutResource);
    }

    /**
     * Runs after every page-finished event, after the init script has had its chance to run.
     */
    public void onPageReady() {} //Hook method to receive events after page loading

    public void setAssetDir(String absDir){
        this.assetDir = absDir;
    }

    public void setInitScript(String initScript){
        this.initScript = initScript;
    }

    public void setJsInterface(Object jsInterface){
        this.jsInterface = jsInterface;
    }

    public void setLayoutRes(int layoutRes){
        this.layoutRes = layoutRes;
    }

    public void setBackCallbackName(String name){
        backCallbackName = name;
    }

    /**
     * All failures, such as a missing asset file, are swallowed, and the page then never loads.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void setupWebView(){
        try {
            // Done first so onBackPressed has a runnable before the page exists.
            createBackAction();
            webView.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar is not hidden at 100. It disappears only in showWebView, after the
                    // init script has run.
                    if(newProgress != 100) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        loadingProgress.setProgress(newProgress);
                    }


                }
            });

            AssetManager am = getAssets();
            // The path is resolved relative to the assets root, for example add_tags/index.html.
            InputStream inputStream = am.open(assetDir+"/"+pageFile);

            if(inputStream!= null){
                String html;
                try {
                    html = IOUtils.toString(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
                if (html != null) {

                    // The base URL points into the same asset folder, so relative links in the
                    // page load from there.
                    webView.loadDataWithBaseURL("file:///android_asset/"+assetDir, html,
                            "text/html", "UTF-8", null);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(jsInterface, "AndroidInterface");
                    settings.setDisplayZoomControls(false);

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            pageLoaded = true;
                            // pageLoaded must be set before the call, because injectInitScript
                            // checks it first.
                            injectInitScript();
                            onPageReady();
                        }

                    });
                }
            }
        } catch (Exception e) {

        }
    }

    public void setWebViewFullSize(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,0);
        if(webView!=null) {
            webView.setLayoutParams(params);
        }
    }


    /**
     * Runs only after load, only once, and only for a non-empty script. With an empty script,
     * showWebView is never called from here.
     */
    public void injectInitScript(){
        try {
            if(pageLoaded) {
                if(!scriptInjected){
                    if(!StringUtils.isEmpty(initScript)){

                        webView.evaluateJavascript(initScript, null);
                        scriptInjected = true;
                        showWebView();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public void showWebView() {
        loadingProgress.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }


    /**
     * super is not called. The back key only triggers the page's back callback, and the page
     * decides what to do.
     */
    @Override
    public void onBackPressed() {
        runOnUiThread(backAction);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity is closed right away, and none of its views or WebView are set up.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // layoutRes must already be final here. The layout has to contain loading_progress and
        // webview.
        setContentView(layoutRes);

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        webView = (WebView) findViewById(R.id.webview);


        setupWebView();
    }

    public final void createBackAction(){
        backAction = new Runnable() {
            @Override
            public void run() {
                ComponentActivity.this.webView.evaluateJavascript("window."+backCallbackName+"()", null);
            }
        };
    }

    /**
     * Callers include JavaScript bridge threads and pool threads, and the WebView must be driven
     * from the UI thread.
     */
    public void evaluateJavascript(final String script){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComponentActivity.this.webView.evaluateJavascript(script,null);
            }
        });
    }


    public interface ResponseCallback{
        void onResult(Account account, List<Account> accounts);
    }



    /**
     * Turns a result or error into a call to window.receivedNativeResponse. For example, an
     * IOException with message timeout and opId 5 produces
     * window.receivedNativeResponse(JSON.stringify({op_id:5, result: undefined, error:
     * 'IOException: timeout', status: 400})). JSON.stringify leaves out the undefined result.
     */
    public void sendNativeResponse(String opId, Object result, Exception error){
        try {
            String strResult = "undefined";
            String strError = "undefined";
            int status = 200;

            if(result instanceof ApiResponse){
                ApiResponse response = (ApiResponse) result;
                // Any non-200 ApiResponse is reported as 400, whatever its real status.
                if(response.status != HttpURLConnection.HTTP_OK){
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    if(response.error != null) {
                        strError = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(response.error) + "')";
                    }
                }else {
                    if(response.body != null) {
                        strResult = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(response.body) + "')";
                    }
                }
            }else {
                if(error != null){
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    // Also used when result is non-null. An error always takes precedence over a
                    // plain result.
                    strError = "'" + StringEscapeUtils.escapeJavaScript(error.getClass().getSimpleName()+": "+error.getMessage()) + "'";
                }else {
                    if(result == null){
                        strResult = "undefined";
                    }else {
                        // JSON-like results are inserted raw as a literal. Everything else becomes
                        // an escaped, single-quoted string.
                        if(AppHelper.isJson(result)){
                            strResult = "" + result.toString();
                        }else {
                            strResult = "'" + StringEscapeUtils.escapeJavaScript(result.toString()) + "'";
                        }
                    }
                }
            }
            // opId is inserted unquoted, so it must already be valid JavaScript, such as a number.
            String json = String.format("window.receivedNativeResponse(JSON.stringify({op_id:%s, result: %s, error: %s, status: %s}))",opId, strResult, strError, status);
            evaluateJavascript(json);
        } catch (Exception e) {

        }
    }


    /**
     * Returns a new, empty builder on every call. An empty init script built from it makes
     * injection skip.
     */
    public StringBuilder newBuilder(){
        return new StringBuilder();
    }



    /**
     * Each instance handles one page request as soon as it is constructed. No separate start call
     * is needed.
     */
    public abstract class JsRequestHandler{

        public JsRequestHandler(String requestJson){
            String id = null;
            try {
                final JSONObject json = new JSONObject(requestJson);
                // optString gives an empty string when op_id is missing, so the reply then carries
                // an empty op_id.
                id = json.optString("op_id");
                String content = json.optString("content");
                JSONObject jsonContent = json.optJSONObject("content");
                final String finalId = id;
                // If "content" is a JSON object, it becomes the request. Otherwise the whole
                // message is used.
                final JSONObject request = jsonContent != null?jsonContent : json;

                // execute runs on the pool returned by Blue.getThreadPool(), and its result or
                // exception is sent back to the page under the same id.
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result = execute(request, finalId);
                            sendNativeResponse(finalId,result , null);
                        } catch (Exception e) {
                            reportError(e, finalId);
                        }
                    }
                });

            } catch (Exception e) {
                // If the message itself is not valid JSON, the exception happens before id is set,
                // and no reply is sent.
                if(id != null){
                    reportError(e, id);
                }
            }

        }

        /**
         * Runs off the UI thread. It reaches the page only through its return value or thrown
         * exception, which sendNativeResponse then formats.
         */
        public abstract Object execute(JSONObject request, String id) throws Exception ;

        public void reportError(Exception error, String id){
            sendNativeResponse(id,null , error);
        }



    }

}
