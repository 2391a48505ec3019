/*
 * All three maps are read and changed only inside synchronized methods. A code is removed once
 * exchanged, so it works once. Tokens stay valid here although expires_in says 3600, and refresh
 * tokens are not stored, so none can be redeemed. A token request is checked in order: client
 * (401), grant type (400), then code (400).
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the outside OAuth2 providers' token and user-info endpoints, a small HTTP server on
 * this machine's loopback ("localhost", a free port). The sign-in screens' "oauthServer" setting takes
 * getAddress(); a provider host's endpoint https://HOST/PATH is then asked here as /HOST/PATH.
 * A client is registered for a host with its id and secret; authorize() is the provider's sign-in page:
 * it issues a one-time code to that client for a user. POST /HOST/oauth2/get_token exchanges the code,
 * sent with the client's id and secret (form and Basic auth), for an access and a refresh token;
 * GET /HOST/openid/v1/userinfo answers the user's email and name for a Bearer token it issued.
 */
public class OAuthProviderServer extends LoopbackServer {

    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, String[]> tokens = new HashMap<String, String[]>();

    public OAuthProviderServer() throws IOException {
    }

    public synchronized void addClient(String host, String clientId, String clientSecret) {
        secrets.put(host + " " + clientId, clientSecret);
    }

    /** The code the host's sign-in page gives the client once the user has signed in. */
    public synchronized String authorize(String host, String clientId, String email, String name) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{host, clientId, email, name});
        return code;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] hostAndPath = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        String host = hostAndPath[0];
        String path = hostAndPath.length > 1 ? "/" + hostAndPath[1] : "";
        int status;
        JSONObject reply = new JSONObject();
        try {
            if (path.equals("/oauth2/get_token") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = new HashMap<String, String>();
                for (NameValuePair pair : URLEncodedUtils.parse(IOUtils.toString(exchange.getRequestBody(),
                        StandardCharsets.UTF_8), StandardCharsets.UTF_8)) {
                    form.put(pair.getName(), pair.getValue());
                }
                String clientId = form.get("client_id");
                String secret = secrets.get(host + " " + clientId);
                String basic = exchange.getRequestHeaders().getFirst("Authorization");
                String[] user = codes.get(form.get("code"));
                if (secret == null || !secret.equals(form.get("client_secret")) || (basic != null
                        && !basic.equals("Basic " + Base64.encodeBase64String((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8))))) {
                    status = 401;
                    reply.put("error", "invalid_client");
                } else if (!"authorization_code".equals(form.get("grant_type"))) {
                    status = 400;
                    reply.put("error", "unsupported_grant_type");
                } else if (user == null || !user[0].equals(host) || !user[1].equals(clientId)) {
                    status = 400;
                    reply.put("error", "invalid_grant");
                } else {
                    codes.remove(form.get("code"));
                    String accessToken = UUID.randomUUID().toString();
                    tokens.put(accessToken, user);
                    status = 200;
                    reply.put("access_token", accessToken).put("refresh_token", UUID.randomUUID().toString())
                            .put("token_type", "bearer").put("expires_in", 3600);
                }
            } else if (path.equals("/openid/v1/userinfo")) {
                String bearer = exchange.getRequestHeaders().getFirst("Authorization");
                String[] user = bearer != null && bearer.startsWith("Bearer ") ? tokens.get(bearer.substring(7)) : null;
                if (user == null || !user[0].equals(host)) {
                    status = 401;
                    reply.put("error", "invalid_token");
                } else {
                    status = 200;
                    reply.put("email", user[2]).put("name", user[3]);
                }
            } else {
                status = 404;
                reply.put("error", "not_found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
