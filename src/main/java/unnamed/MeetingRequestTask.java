/*
 * Sends a meeting request off the main thread and hands the result back to an email web view.
 * doInBackground serializes the request with Gson, keeps that JSON in responseBody, and passes it
 * to InfraBridge.parseMeetingRequest. It returns the response body only for status 200.
 * onPostExecute then runs on the main thread and gives that result, plus the same responseBody, to
 * the web view.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRequestTask extends AsyncTask<InfraMessage.MeetingRequest, Void, String>{

    public EmailViewComponentWebView webView;
    public String responseBody;

    public MeetingRequestTask(Context context, WebView webView) {
        // The web view passed in must be an EmailViewComponentWebView, or this cast throws
        // ClassCastException.
        this.webView = (EmailViewComponentWebView) webView;
    }

    @Override
    public String doInBackground(InfraMessage.MeetingRequest... params) {
        try {
            InfraMessage.MeetingRequest request = params[0];
            responseBody  = new Gson().toJson(request);
            // The Gson output is parsed into a JSONObject and written out again before it is sent,
            // so malformed JSON ends in the JSONException catch.
            final JSONObject requestJson = new JSONObject(responseBody);
            ApiResponse res = InfraBridge.parseMeetingRequest(requestJson.toString());
            if(res != null && res.status == 200)
                return res.body;
        } catch (JSONException e) {
        }
        // The result is null after a JSONException, a null response or any status other than 200.
        return null;
    }

    @Override
    public void onPostExecute(String uri) {
        super.onPostExecute(uri);
        if (webView != null) {
            webView.onMeetingRequestResult(uri, responseBody);
        }
    }
}
