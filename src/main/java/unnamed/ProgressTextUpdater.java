/*
 * Runnable posted to the main handler that sets the registration screen's progress text to a
 * string resource id; the fragment's view must exist when it runs.
 */
package unnamed;

import android.widget.TextView;

import com.dortavan.btcticker.R;

class ProgressTextUpdater implements Runnable {
  final DeviceRegistrationFragment parent;

  private final int messageId;

  ProgressTextUpdater(DeviceRegistrationFragment deviceRegistrationFragment, final int messageId) {
    parent = deviceRegistrationFragment;
    this.messageId = messageId;
  }

  public void run() {
    ((TextView) parent.getView().findViewById(R.id.progressText)).setText(messageId);
  }
}
