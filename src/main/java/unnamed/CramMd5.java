/*
 * Builds a CRAM-MD5 response from a Base64 challenge. It decodes the challenge and computes
 * HMAC-MD5 over it, keyed with the password. It then joins the username, a space and the lowercase
 * hex digest, and Base64-encodes that text. Any exception along the way is wrapped in an
 * AuthenticationException.
 */
package unnamed;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import java.security.MessageDigest;

public class CramMd5 {

    public static byte[] computeCramMd5(String username, String password, byte[] rawChallenge) throws AuthenticationException {
        try {
            byte[] challenge = Base64.decodeBase64(rawChallenge);
            byte[] bytes = password.getBytes("US-ASCII");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A key longer than the 64-byte MD5 block is first replaced by its 16-byte digest, as
            // HMAC requires.
            if (bytes.length > 64) {
                bytes = md5.digest(bytes);
            }
            // HMAC-MD5 of the challenge, keyed with the password
            byte[] k_ipad = new byte[64];
            byte[] k_opad = new byte[64];
            // A shorter key stays zero-padded to 64 bytes, because new byte arrays start filled
            // with zeros.
            System.arraycopy(bytes, 0, k_ipad, 0, bytes.length);
            System.arraycopy(bytes, 0, k_opad, 0, bytes.length);

            for (int i = 0; i < 64; i++) {
                k_ipad[i] ^= 0x36;
            }

            for (int i = 0; i < 64; i++) {
                k_opad[i] ^= 0x5c;
            }

            md5.update(k_ipad);
            // digest(challenge) finishes MD5(k_ipad || challenge) and resets the MessageDigest, so
            // the outer hash below starts clean.
            byte[] d1 = md5.digest(challenge);

            md5.update(k_opad);
            byte[] d2 = md5.digest(d1);

            // Hex.encodeHex turns the 16-byte digest into 32 lowercase hex characters, giving
            // "user <32 hex chars>".
            String text = username + " " + new String(Hex.encodeHex(d2));
            return Base64.encodeBase64(text.getBytes("US-ASCII"));
        } catch (Exception e) {
            throw new AuthenticationException("Something went wrong during CRAM-MD5 computation", e);
        }
    }
}
