/*
 * A wrong PIN can be retried without limit, and a verified token stays verified. A body that is
 * not JSON gets 400 with {} as its reply.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the outside invite registration service, a small HTTP server on this machine's
 * loopback ("localhost", a free port; getAddress() is what the app's registrationServer setting
 * takes). It sends no e-mail. POST .../v3/pin/send {email} issues a four-digit PIN for the address
 * and answers {"success":true,"token"} (400 for no address); pinFor(email) reads the PIN, as the
 * e-mail would. POST .../v3/pin/verify {token, pin} answers 200 {"success":true} for the issued PIN,
 * else 400. POST .../v3/invite/profile {token, username} answers 200 for a verified token and a free
 * username, 409 for a taken one, else 400.
 */
public class RegistrationServer extends LoopbackServer {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> emailAndPinByToken = new HashMap<String, String[]>();
    private final Set<String> verified = new HashSet<String>();
    private final Set<String> usernames = new HashSet<String>();

    public RegistrationServer() throws IOException {
    }

    /** The PIN last issued for this address, or null. */
    public synchronized String pinFor(String email) {
        for (String[] emailAndPin : emailAndPinByToken.values()) {
            if (emailAndPin[0].equals(email)) {
                return emailAndPin[1];
            }
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            String path = exchange.getRequestURI().getPath();
            String token = body.optString("token");
            if (path.endsWith("/v3/pin/send") && !body.optString("email").isEmpty()) {
                token = UUID.randomUUID().toString();
                emailAndPinByToken.put(token, new String[]{body.getString("email"), String.format(Locale.US, "%04d", random.nextInt(10000))});
                reply.put("token", token);
                status = 200;
            } else if (path.endsWith("/v3/pin/verify") && emailAndPinByToken.containsKey(token)
                    && emailAndPinByToken.get(token)[1].equals(body.optString("pin"))) {
                verified.add(token);
                status = 200;
            } else if (path.endsWith("/v3/invite/profile") && verified.contains(token) && !body.optString("username").isEmpty()) {
                status = usernames.add(body.getString("username")) ? 200 : 409;
            }
            reply.put("success", status == 200);
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
