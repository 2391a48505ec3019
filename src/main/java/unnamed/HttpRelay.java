/*
 * Runs one HTTP request described by JSON and returns the status code with the response body as
 * UTF-8 text. It reads "url", "method" (GET by default), an optional "headers" object and an
 * optional "body". Network and JSON errors are thrown to the caller.
 */
package unnamed;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Makes an HTTP(S) request for the engine: {url, method, headers, body} gives {status, body}.
 */
public class HttpRelay {

    public static Object send(JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getString("url")).openConnection();
        connection.setRequestMethod(request.optString("method", "GET"));
        JSONObject headers = request.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                connection.setRequestProperty(name, headers.getString(name));
            }
        }
        // A body is sent only when the key exists and is not JSON null, and setDoOutput must be
        // set before writing it.
        if (request.has("body") && !request.isNull("body")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getString("body").getBytes(StandardCharsets.UTF_8));
            }
        }
        JSONObject response = new JSONObject();
        // getResponseCode sends the request and waits for the reply.
        response.put("status", connection.getResponseCode());
        // Status 400 and above comes through the error stream; for example, a 404 page is still
        // returned as the body.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // getErrorStream can be null, which gives an empty body.
        response.put("body", in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
        connection.disconnect();
        return response;
    }
}
