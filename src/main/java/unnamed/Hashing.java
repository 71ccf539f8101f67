/*
 * Hashes text to a lowercase hex string of 64 characters, two for each digest byte.
 */
package unnamed;

import com.dortavan.btcticker.AppException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing {

    /**
     * Hex SHA-256 digest of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            // The text is encoded as UTF-8 so the digest never depends on the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte, so 0x0a prints as 0a; a negative byte prints its unsigned
                // value, so -1 prints as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked as AppException.
            throw new AppException(e);
        } catch (UnsupportedEncodingException e) {
            throw new AppException(e);
        }
    }
}
