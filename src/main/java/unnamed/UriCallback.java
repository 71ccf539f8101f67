/*
 * Listener that is handed a Uri through handleUri.
 */
package unnamed;

import android.net.Uri;

public interface UriCallback extends Listener {

  void handleUri(Uri uri);
}
