/*
 * Handles the error dialog's negative button: for a registration failure or no internet it
 * finishes the host activity, and for an expired trial it does nothing beyond closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class ErrorNegativeListener implements DialogInterface.OnClickListener {
  final ErrorDialogFragment parent;
  private final ErrorType errorType;

  ErrorNegativeListener(final ErrorDialogFragment errorDialogFragment, final ErrorType errorType) {
    this.parent = errorDialogFragment;
    this.errorType = errorType;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (errorType) {
    case DEVICE_REGISTRATION_FAILED:
      parent.getActivity().finish();
      break;
    case NO_INTERNET_CONNECTION:
      parent.getActivity().finish();
      break;
    }
  }
}
