package unnamed;

import java.io.Serializable;

/**
 * The verification server's answer: its HTTP status (202 accepted, 403 wrong code, 405 no tries
 * left, 422/423/503 errors) and the fields of its JSON body.
 */
public class VerificationResult implements Serializable {
    public int responseCode;
    /** The tries left after a wrong code. */
    public int invalidCodeCount;
    /** Whether the server sent an SMS confirming the verification. */
    public boolean showSentSmsVerify;
}
