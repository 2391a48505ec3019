/*
 * Both public calls build a map of token, deviceId and userId, add their own fields, and hand the
 * URL and the map to post. post turns the map into JSON with Gson and starts an AsyncTask that
 * sends the JSON and parses the reply; the started task is returned. onPostExecute then gives the
 * callback either the result or null.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the verification server at the screen's ServerAddress: asks it to send a code to a phone
 * by SMS (POST /request) and checks the code that the user entered (POST /verify), each with a JSON
 * body. The answer reaches the callback on the UI thread as a VerificationResult that carries the
 * HTTP status, or null when the server could not be reached or gave no JSON.
 */
public class SmsLoader {

    public interface Callback {
        void onVerifyResult(VerificationResult result);
    }

    /**
     * One shared Gson, used both to write request bodies and to read replies.
     */
    private static final Gson GSON = new Gson();
    private final Callback callback;

    public SmsLoader(Callback callback) {
        this.callback = callback;
    }

    public AsyncTask<String, Void, VerificationResult> startRequest(String server, String token, String phoneNumber,
            int countryZip, long deviceId, int userId) {
        // Body of a code request: the three shared fields plus phoneNumber and countryZip, e.g.
        // {"token":"t", "deviceId":5, "userId":7, "phoneNumber":"5551234", "countryZip":1}.
        Map<String, Object> body = user(token, deviceId, userId);
        body.put("phoneNumber", phoneNumber);
        body.put("countryZip", countryZip);
        return post(server + "/request", body);
    }

    public AsyncTask<String, Void, VerificationResult> startVerification(String server, String token, String code,
            long deviceId, int userId, String option, String extra) {
        Map<String, Object> body = user(token, deviceId, userId);
        body.put("code", code);
        body.put("option", option);
        body.put("extra", extra);
        return post(server + "/verify", body);
    }

    private static Map<String, Object> user(String token, long deviceId, int userId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", token);
        body.put("deviceId", deviceId);
        body.put("userId", userId);
        return body;
    }

    private AsyncTask<String, Void, VerificationResult> post(String url, Map<String, Object> body) {
        return new AsyncTask<String, Void, VerificationResult>() {
            @Override
            protected VerificationResult doInBackground(String... args) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    // args[1] is the JSON text that execute passed after the URL.
                    out.write(args[1].getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above deliver their body through the error stream, which
                    // may be null; in that case no body is parsed.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    VerificationResult result = in == null ? null
                            : GSON.fromJson(IOUtils.toString(in, StandardCharsets.UTF_8), VerificationResult.class);
                    connection.disconnect();
                    // A server that answers therefore always yields a result object, even without
                    // a usable body; e.g. a 404 with an empty body gives one whose responseCode is
                    // 404.
                    if (result == null) {
                        result = new VerificationResult();
                    }
                    // The HTTP status replaces any responseCode that the body itself carried.
                    result.responseCode = status;
                    return result;
                } catch (IOException | JsonParseException e) {
                    // Network failures and unparsable replies both reach the callback as null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(VerificationResult result) {
                // Runs on the UI thread, so the callback may touch views; it is called for null
                // results too.
                callback.onVerifyResult(result);
            }
        }.execute(url, GSON.toJson(body));
    }
}
