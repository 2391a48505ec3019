/*
 * Serializable, so the whole set travels in one intent extra; the fields are public, and any left
 * unset stay null.
 */
package unnamed;

import java.io.Serializable;

/**
 * The texts of the SMS verification screen, handed in by its caller under the extra "TextsExtra".
 * invalidCodeCountFormat takes the number of tries left (%d). verifyRequestOption and
 * verifyRequestExtra are passed on to the server with the code.
 */
public class SmsVerificationTexts implements Serializable {
    public String logoText;
    public String requestTitle;
    public String verifyTitle;
    public String successTitle;
    public String backToAppText;
    public String sentSmsVerifyText;
    public String countryZipHint;
    public String phoneHint;
    public String verifyingMessage;
    public String codeInstructionText;
    public String sendButtonText;
    public String codeHint;
    public String invalidCodeText;
    /**
     * e.g. a format of "%d tries left" with 2 gives "2 tries left".
     */
    public String invalidCodeCountFormat;
    public String verifyRequestOption;
    public String verifyRequestExtra;
}
