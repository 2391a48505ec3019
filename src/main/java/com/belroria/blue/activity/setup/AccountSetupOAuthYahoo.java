/*
 * Runs an OAuth authorization-code sign-in inside a WebView and turns the result into account
 * tokens and a profile. buildAuthUrl makes the request URL with an out-of-band redirect and an
 * optional login hint. PageWebViewClient watches page loads and injects scripts that call methods
 * on window.HTMLOUT; JsBridge, returned by createJsBridge, has methods with those names. JsBridge
 * records the typed username and hands the displayed code to requestAccessToken.
 * requestAccessToken exchanges the code on a pool thread for access and refresh tokens, then reads
 * the userinfo profile for email and name. userName should be captured through getUserEmail before
 * the exchange runs, or a sign-in that is not creating an account fails.
 */
package com.belroria.blue.activity.setup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.Blue;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.AccountManager;
import org.apache.commons.lang.StringUtils;

public class AccountSetupOAuthYahoo extends AccountSetupOAuthBase
{
  /**
   * Login hint from the intent, already percent-encoded by applyIntentExtras; null or empty means
   * no hint is added.
   */
  public String email;
  /**
   * Lowercased part of the typed login before any '@', set by getUserEmail; when it is empty after
   * the token exchange, the code falls back to the default account's email or fails.
   */
  public String userName;
  /**
   * Whole typed login, lowercased, set only when it contains '@'.
   */
  public String fullEmail;

  @Override public void applyIntentExtras(final Intent intent)
  {
    super.applyIntentExtras(intent);
    email = intent.getStringExtra("EXTRA_EMAIL");
    if (!StringUtils.isEmpty(email))
    {
      try
      {
        email = URLEncoder.encode(email, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // Clearing the field makes buildAuthUrl leave out login_hint.
        email = null;
      }
    }

  }

  /**
   * redirect_uri=oob makes the provider show the code on a page instead of redirecting, which is
   * why onPageFinished reads it from the page; onPageStarted compares page URLs against this exact
   * string.
   */
  @Override public String buildAuthUrl()
  {
    String url =  getAuthUrl() + "?client_id=" + getClientId() + "&redirect_uri=oob&response_type=code";
    if (!StringUtils.isEmpty(email))
    {
      url += "&login_hint=" + email;
    }
    return url;
  }

  @Override public WebViewClient createWebViewClient()
  {
    return new PageWebViewClient();
  }

  @Override public void restartActivity()
  {
    recreate();
  }

  @Override public Object createJsBridge()
  {
    return new JsBridge();
  }


  /**
   * The event ids below are passed as they stand to Analytics for login, OAuth error and
   * unknown-page reports.
   */
  public String getLoginEventId()
  {
    return "e237";
  }
  
  /**
   * The permission and code pages are where onPageFinished looks for the displayed code.
   */
  public String getPermissionUrl()
  {
    return "https://api.login.yahoo.com/oauth2/permission";
  }
  
  public String getCodeUrl()
  {
    return "https://api.login.yahoo.com/oauth2/code";
  }
  
  public String getClientId()
  {
    return "YOUR_YAHOO_CLIENT_ID";
  }

  /**
   * Sent twice in the exchange: as a form field and inside the Basic Authorization header.
   */
  public String getClientSecret()
  {
    return "YOUR_YAHOO_CLIENT_SECRET";
  }
  
  /**
   * Used to build the authorize and userinfo URLs and to decide which page starts advance
   * pageCounter.
   */
  public String getApiHost()
  {
    return "api.login.yahoo.com";
  }

  public String getAuthUrl()
  {
    return "https://api.login.yahoo.com/oauth2/request_auth";
  }

  @Override public String getDomain()
  {
  return "yahoo.com";
}
 
  public String getErrorEventId()
  {
    return "e1535";
  }
  
  public String getTokenUrl()
  {
    return "https://api.login.yahoo.com/oauth2/get_token";
  }

  public String getPageEventId()
  {
    return "e1541";
  }
  
  public String getLoginUrl()
  {
    return "https://login.yahoo.com/";
  }

  @Override public String getAccountTypeName()
  {
    return "add_yahoo_account";
  }

  /**
   * A null or empty code does nothing; a retry after a failure calls this again with the same
   * code.
   */
  public final void requestAccessToken(final String code)
  {
    if (code != null && code.length() > 0)
    {
      // it is crucial to run this code in a separate thread
      AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
                                             {
                                               @Override public void run()
                                               {
                                                 // Holds the last raw response body so the catch can
                                                 // report it; stays empty if the failure comes before
                                                 // any body is read.
                                                 String errorResponse = "";
                                                 try
                                                 {
                                                   HttpClient httpClient = new DefaultHttpClient();

                                                   HttpPost httpPostRequest = new HttpPost(URI.create(resolveEndpoint(getTokenUrl())));

                                                   List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                                   nvps.add(new BasicNameValuePair("client_id", getClientId()));
                                                   nvps.add(new BasicNameValuePair("client_secret", getClientSecret()));
                                                   nvps.add(new BasicNameValuePair("code", code));
                                                   nvps.add(new BasicNameValuePair("redirect_uri", "oob"));
                                                   nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));

                                                   httpPostRequest.setEntity(new UrlEncodedFormEntity(nvps));
                                                   // Basic credentials are the base64 of "id:secret",
                                                   // e.g. "ab:cd" gives "YWI6Y2Q="; getBytes uses the
                                                   // platform default charset.
                                                   byte[] b =  Base64.encodeBase64((getClientId() + ":" + getClientSecret()).getBytes());
                                                   httpPostRequest
                                                       .addHeader("Authorization", "Basic " + new String(b));

                                                   // Sets a 15-second limit for connecting, for socket
                                                   // reads and for waiting on a pooled connection.
                                                   HttpParams httpParameters = httpPostRequest.getParams();
                                                   int timeoutConnection = 15000;
                                                   HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                                                   int timeoutSocket = 15000;
                                                   HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                                                   ConnManagerParams.setTimeout(httpParameters, timeoutSocket);

                                                   HttpResponse response = httpClient.execute(httpPostRequest);

                                                   HttpEntity responseEntity = response.getEntity();
                                                   if (responseEntity != null)
                                                   {
                                                     errorResponse = EntityUtils.toString(responseEntity);
                                                     // getString throws JSONException when access_token
                                                     // or refresh_token is missing, which sends the
                                                     // attempt to the retry logic in the catch.
                                                     JSONObject json = new JSONObject(errorResponse);
                                                     boolean tokenSuccess = true;

                                                     mAccessToken = json.getString("access_token");
                                                     mRefreshToken = json.getString("refresh_token");

                                                     // In the create-account flow the default account's
                                                     // email stands in for the name; if there is no
                                                     // default account, the name stays empty, the profile
                                                     // request is skipped and tokenSuccess stays true.
                                                     if (StringUtils.isEmpty(userName))
                                                     {
                                                       if (mIsCreateAccount)
                                                       {
                                                         Account account = AccountManager.getDefaultAccount();
                                                         if (account != null)
                                                         {
                                                           userName = account.getEmail();
                                                         }
                                                       }
                                                       else
                                                       {
                                                         // Without a captured username outside the create
                                                         // flow, the attempt fails and goes through the retry
                                                         // logic.
                                                         tokenSuccess = false;
                                                         Analytics.reportLogin(getLoginEventId(), "NA", "mUserName is Null/Empty, moving user to add other account", true);

                                                       }
                                                     }

                                                     if (!StringUtils.isEmpty(userName))
                                                     {
                                                       userName.toLowerCase(Locale.US);

                                                       // Same client, now with the new access token as a
                                                       // Bearer credential.
                                                       HttpGet userInfoReq = new HttpGet(URI.create(resolveEndpoint("https://" + getApiHost() + "/openid/v1/userinfo")));
                                                       userInfoReq.addHeader("Host", getApiHost());
                                                       userInfoReq.addHeader("Authorization", "Bearer " + mAccessToken);
                                                       userInfoReq.addHeader("Accept", "application/json");

                                                       response = httpClient.execute(userInfoReq);

                                                       responseEntity = response.getEntity();
                                                       if (responseEntity != null)
                                                       {
                                                         errorResponse = EntityUtils.toString(responseEntity);
                                                         try
                                                         {
                                                           JSONObject yahooUserInfoJSON = new JSONObject(errorResponse);
                                                           // The email is required and the name is optional; a
                                                           // missing name leaves mFullName null.
                                                           String userEmail = yahooUserInfoJSON.has("email") ? yahooUserInfoJSON.getString("email") : null;
                                                           mFullName = yahooUserInfoJSON.has("name") ? yahooUserInfoJSON.getString("name") : null;

                                                           if (userEmail != null)
                                                           {
                                                             mEmail = userEmail;
                                                           }
                                                           else
                                                           {
                                                             tokenSuccess = false;
                                                           }
                                                           // The last argument is true when the email is
                                                           // missing, matching the failure report above.
                                                           Analytics.reportLogin(getLoginEventId(), mEmail, "", !tokenSuccess);
                                                         }
                                                         catch (JSONException e)
                                                         {
                                                           Map<String, String> customData = new HashMap<String, String>();
                                                           customData.put("description", "Failed parsing profile json from yahoo");
                                                           Blue.notifyException(e, customData);
                                                           // A profile that cannot be parsed is reported with a
                                                           // description and then counts as a failed attempt.
                                                           tokenSuccess = false;
                                                         }
                                                       }
                                                       else
                                                       {
                                                         tokenSuccess = false;
                                                       }
                                                     }


                                                     // Every failure path becomes an exception so the
                                                     // single catch handles retry and final failure.
                                                     if (!tokenSuccess)
                                                     {
                                                       throw new RuntimeException("yahoo oauth failed");
                                                     }

                                                     onAuthSuccess();
                                                     return;
                                                   }
                                                   throw new RuntimeException("empty token response");
                                                 }
                                                 catch (Exception e)
                                                 {
                                                   // With mRetries starting at 0, the first three
                                                   // failures each schedule a new attempt, and the
                                                   // fourth calls onAuthFailed; each failure is
                                                   // reported with the current count.
                                                   if (mRetries < 3)
                                                   {
                                                     mRetries++;
                                                     Analytics.reportOAuthError(getErrorEventId(), e, mIsCreateAccount, errorResponse, mRetries);
                                                     requestAccessToken(code);
                                                   }
                                                   else
                                                   {
                                                     Analytics.reportOAuthError(getErrorEventId(), e, mIsCreateAccount, errorResponse, mRetries);
                                                     onAuthFailed();
                                                   }
                                                   return;

                                                 }
                                               }
                                             });
    }
  }

  /**
   * Numbers the counted page loads and remembers failing URLs, so the base-class load callbacks
   * get a page id and error pages are not scripted.
   */
  public class PageWebViewClient extends WebViewClient
  {
    /**
     * Advanced only in onPageStarted; the other callbacks read the current value.
     */
    public AtomicInteger pageCounter = new AtomicInteger(0);
    /**
     * Maps a page number to its last failing URL so onPageFinished can ignore that failed load.
     */
    public ConcurrentHashMap<Integer, String> pageErrors = new ConcurrentHashMap<>();

    @Override public void onPageFinished(WebView view, String url)
    {
      String page = pageCounter.get() + "";
      // Load completion is reported before any of the early returns, so every finish is signalled.
      onPageLoadFinished(page);

      // Skips null and the empty data URL, the blank page that onReceivedError loads.
      if (url == null || url.equals("data:text/html,"))
      {
        return;
      }

      // The page id is parsed back to an Integer to match the keys stored by onReceivedError.
      if (pageErrors.get(Integer.valueOf(page)) != null && pageErrors.get(Integer.valueOf(page)).equals(url))
      {
        return;
      }

      if (url.contains("https://" + getApiHost() + "/oauth2/authorize") || url.contains(getPermissionUrl()) || url.contains(getCodeUrl()))
      {
        // Takes the text of the first oauth2-code element, or else the first code tag, and passes
        // it to processAccessToken; if neither exists the script throws in the page and nothing is
        // called.
        injectJavaScript(view, "window.HTMLOUT.processAccessToken((document.getElementsByClassName('oauth2-code')[0] || document.getElementsByTagName('code')[0]).textContent);");
      }
      else
      {
        // The login host is checked before the auth URL, so a URL that matches both gets the login
        // hooks.
        if (url.contains(getLoginUrl()))
        {
          // Hooks sign-in to onSigninClick, disagree to onOAuthReject and matching help links to
          // onYahooJpClick.
          injectJavaScript(view, "document.getElementById(\"login-signin\").onclick = function() {window.HTMLOUT.onSigninClick(); }; document.getElementById(\"oauth2-disagree\").onclick = function() {window.HTMLOUT" + ".onOAuthReject(); }; var refElements = document.getElementsByTagName(\"a\"); for (var i = 0; i < refElements.length; i++) { if (refElements[i].href.indexOf(\"yahoo-help.jp\") > -1) { refElements[i].onclick = function() {window.HTMLOUT.onYahooJpClick(); };}}");
          // Reapplies the same hooks whenever nodes are inserted, so elements rendered later still
          // get them.
          injectJavaScript(view,
              "document.addEventListener(\"DOMNodeInserted\", function(event) {" +
                  "document.getElementById(\"login-signin\").onclick = function() {window.HTMLOUT.onSigninClick(); }; document.getElementById(\"oauth2-disagree\").onclick = function() {window" + ".HTMLOUT.onOAuthReject(); }; var refElements = document.getElementsByTagName(\"a\"); for (var i = 0; i < refElements.length; i++) { if (refElements[i].href.indexOf(\"yahoo-help.jp\") > -1) { refElements[i].onclick = function() {window.HTMLOUT.onYahooJpClick(); };}}" +
                  "})");
        }
        else if (url.contains(getAuthUrl()))
        {
          // The consent page only needs the reject hook, reapplied on DOM insertions as above.
          injectJavaScript(view, "document.getElementById(\"oauth2-disagree\").onclick = function() {window.HTMLOUT.onOAuthReject(); }; ");
          injectJavaScript(view, "document.addEventListener(\"DOMNodeInserted\", function(event) {" +
                  "document.getElementById(\"oauth2-disagree\").onclick = function() {window.HTMLOUT.onOAuthReject(); }; " +
                  "})");
        }
        else
        {
          // Any other page is reported so unexpected flows show up in analytics.
          Analytics.reportUnknownPage(getPageEventId(), url);
        }
      }
      super.onPageFinished(view, url);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);

      if (url == null)
      {
        return;
      }

      // Only the auth URL and the API host's pages advance the counter. Other pages, such as the
      // login host's, reuse the previous number.
      if (url.equals(buildAuthUrl()) || url.startsWith("https://" + getApiHost() + "/"))
      {
        // Page ids are the counter in decimal, e.g. the first counted page is "1".
        String page = pageCounter.incrementAndGet() + "";
        onPageLoadStarted(page);
      }
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      // The failure is filed under the current page number, the same key onPageFinished checks.
      Integer page = pageCounter.get();
      onPageLoadFinished(page + "");
      pageErrors.put(page, failingUrl);

      switch (errorCode)
      {
        case ERROR_TOO_MANY_REQUESTS:
        case ERROR_HOST_LOOKUP:
        case ERROR_TIMEOUT:
        case ERROR_IO:
        case ERROR_CONNECT:
          // Connectivity-type errors are told apart from other load errors so the base class can
          // treat them differently.
          onPageNetworkError(page + "");
          break;

        default:
          onPageLoadError(page + "");
          break;
      }

      // Replaces the error page with a blank one; onPageFinished skips the finish for that load.
      view.loadData("", "text/html", "UTF-8");
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

  }

  /**
   * Methods reached from page JavaScript; the WebView calls them on a background thread, not the
   * UI thread.
   */
  public class JsBridge
  {
    @JavascriptInterface public void processAccessToken(String code)
    {
      // A blank code is ignored; a code of spaces still fires onAuthCodeReceived, then trims to
      // empty and requestAccessToken does nothing.
      if (!StringUtils.isEmpty(code))
      {
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // UI work is posted to the main thread because this method runs on the WebView's
            // bridge thread.
            onAuthCodeReceived();
          }
        });

        code = code.trim();
        requestAccessToken(code);
      }
    }

    @JavascriptInterface public void onSigninClick()
    {
      // Round trip: the script reads the username field and passes its value back into
      // getUserEmail.
      injectJavaScript(mWebView, "window.HTMLOUT.getUserEmail(document.getElementById(\"login-username\").value);");
      return;
    }

    @JavascriptInterface public void onYahooJpClick()
    {
      // Passes the username field to moveToOther, which closes the activity.
      injectJavaScript(mWebView, "window.HTMLOUT.moveToOther(document.getElementById(\"login-username\").value);");
      return;
    }

    @JavascriptInterface public void getUserEmail(String loginname)
    {
      if (!StringUtils.isEmpty(loginname))
      {
        if (loginname.contains("@"))
        {
          fullEmail = loginname.toLowerCase(Locale.US);
          loginname = loginname.split("@")[0];
        }
        userName = loginname.toLowerCase(Locale.US);
      }
      return;
    }

    @JavascriptInterface public void onOAuthReject()
    {
      // Declining consent closes the setup screen.
      AccountSetupOAuthYahoo.this.finish();
      return;
    }

    @JavascriptInterface public void moveToOther(String userEmail)
    {
      AccountSetupOAuthYahoo.this.finish();
      return;
    }
  }

}
