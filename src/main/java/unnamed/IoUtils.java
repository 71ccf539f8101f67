/*
 * Stream and address helpers. One reads a whole stream as UTF-8 text. The other rewrites each
 * address to point at a server named in a system property, which the tests use to aim requests at
 * their own server or at one that fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /**
     * The server setting: when set, e.g. to http://127.0.0.1:8080, it replaces scheme and host of
     * every address the app calls, and the paths stay.
     */
    public static final String SERVER_PROPERTY = "btcticker.server";

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until read returns -1; the stream stays open for the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Returns the address unchanged while the server setting is unset.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
