/*
 * The code is kept per userId/deviceId pair, so a new request replaces that user's code and resets
 * the tries to TRIES. With TRIES at 3, the first two wrong codes get 403 with 2 and then 1 left,
 * and the third gets 405.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the outside SMS verification server, a small HTTP server on this machine's loopback
 * ("localhost", a free port; getAddress() is what the screen's ServerAddress setting takes). It sends no
 * SMS. POST /request issues a five-digit code for the user's phone (202; 422 without a phone number);
 * codeFor(phone) reads it, as the SMS would. POST /verify answers 202 for the issued code; a wrong code
 * costs a try and gets 403 with {"invalidCodeCount": tries left}; the last try gets 405, and the code is
 * dropped; with no code issued for the user it answers 422. The user is the body's userId and deviceId.
 */
public class SmsVerificationServer extends LoopbackServer {

    public static final int TRIES = 3;
    private static final Gson GSON = new Gson();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> issued = new HashMap<String, String[]>();
    private final Map<String, Integer> triesLeft = new HashMap<String, Integer>();

    public SmsVerificationServer() throws IOException {
    }

    /** The code last issued for this phone number, or null. */
    public synchronized String codeFor(String phoneNumber) {
        for (String[] phoneAndCode : issued.values()) {
            if (phoneAndCode[0].equals(phoneNumber)) {
                return phoneAndCode[1];
            }
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        String user = body.get("userId") + "/" + body.get("deviceId");
        String[] phoneAndCode = issued.get(user);
        int status;
        String reply = "{}";
        if (exchange.getRequestURI().getPath().equals("/request")) {
            String phoneNumber = body.get("phoneNumber");
            status = phoneNumber == null || phoneNumber.isEmpty() ? 422 : 202;
            if (status == 202) {
                issued.put(user, new String[]{phoneNumber, String.format(Locale.US, "%05d", random.nextInt(100000))});
                triesLeft.put(user, TRIES);
            }
        } else if (phoneAndCode == null) {
            status = 422;
        } else if (phoneAndCode[1].equals(body.get("code"))) {
            issued.remove(user);
            status = 202;
        } else {
            int left = triesLeft.get(user) - 1;
            triesLeft.put(user, left);
            if (left > 0) {
                status = 403;
                reply = "{\"invalidCodeCount\":" + left + "}";
            } else {
                issued.remove(user);
                status = 405;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
