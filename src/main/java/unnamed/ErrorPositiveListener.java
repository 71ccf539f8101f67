/*
 * Handles the error dialog's positive button: an expired trial opens the billing screen, while a
 * registration failure or no internet starts device registration again. Both paths need the host
 * to be a TickerActivity, or the cast fails.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.TickerActivity;

class ErrorPositiveListener implements DialogInterface.OnClickListener {
  final ErrorDialogFragment parent;
  private final ErrorType errorType;

  ErrorPositiveListener(final ErrorDialogFragment errorDialogFragment, final ErrorType errorType) {
    this.parent = errorDialogFragment;
    this.errorType = errorType;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (errorType) {
    case TRIAL_EXPIRED:
      TickerActivity activity = (TickerActivity) parent.getActivity();
      activity.showFragment(AlertScreen.BILLING, null, true);
      break;
    case DEVICE_REGISTRATION_FAILED:
      ((TickerActivity) parent.getActivity()).registerDevice();
      break;
    case NO_INTERNET_CONNECTION:
      ((TickerActivity) parent.getActivity()).registerDevice();
    }
  }
}
