package unnamed;

/**
 * The engine's answer to a call: an HTTP-like status, the body and, when it failed, the error.
 */
public class ApiResponse {
    public int status;
    public String body;
    public String error;
}
