/*
 * Runs one request from the engine's page in the background and sends back the result of handle,
 * or its exception message, under the request's op_id. Unordered requests go to BackgroundTasks.
 * Socket-ordered ones go to a single-thread executor per socketId, so requests on one socket
 * finish in the order they arrived.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A request of the engine's page, made when constructed: the payload (JSON, with the request's id
 * under "op_id") is handed to {@link #handle} off the page's thread, and what it returns, or the error
 * it throws, goes back to the page through {@link InfraBridge#sendResponse}. Requests of one socket
 * run in order, one at a time.
 */
public abstract class InfraRequest {
    /**
     * One executor per socketId, created on first use and kept in the map afterwards.
     */
    private static final Map<String, Executor> socketExecutors = new ConcurrentHashMap<>();

    public InfraRequest(String payload) {
        this(payload, false);
    }

    public InfraRequest(final String payload, boolean socketOrdered) {
        final JSONObject data;
        try {
            // If the payload is not JSON, the error is logged and the constructor returns, so
            // nothing runs and no response is sent.
            data = new JSONObject(payload);
        } catch (JSONException e) {
            Logger.error(e);
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // A payload with no op_id gives an empty string, and the response is sent under
                // that.
                String txId = data.optString("op_id");
                try {
                    InfraBridge.sendResponse(txId, handle(data, txId), null);
                } catch (Exception e) {
                    // An exception with no message is sent as the text "null", since
                    // String.valueOf turns a null message into that word.
                    InfraBridge.sendResponse(txId, null, String.valueOf(e.getMessage()));
                }
            }
        };
        // Ordered requests with no socketId all share the executor of the empty-string key.
        if (socketOrdered) {
            getSocketExecutor(data.optString("socketId")).execute(run);
        } else {
            BackgroundTasks.execute(run);
        }
    }

    /**
     * Returns the same executor for the same socketId on every call, even when two threads ask at
     * once.
     */
    public static Executor getSocketExecutor(String socketId) {
        Executor executor = socketExecutors.get(socketId);
        if (executor == null) {
            // One thread at most, which ends when the socket has been idle a while.
            executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // If another thread put an executor in first, that one wins and the new executor is
            // dropped. With zero core threads it never started a thread, so nothing is left
            // running.
            Executor before = ((ConcurrentHashMap<String, Executor>) socketExecutors).putIfAbsent(socketId, executor);
            executor = before != null ? before : executor;
        }
        return executor;
    }

    /**
     * Runs off the page's thread. What it returns becomes the response body, and any exception it
     * throws becomes the error text.
     */
    public abstract Object handle(JSONObject data, String txId) throws Exception;
}
