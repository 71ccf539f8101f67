/*
 * Shows one of three error dialogs chosen by ErrorType, with a title, a message and two buttons
 * picked per type. showError stores the type and format arguments in the fragment arguments, and
 * onCreateDialog reads them back from there before building the dialog. The button handlers are
 * ErrorPositiveListener and ErrorNegativeListener, which receive the type to decide what a press
 * does.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

public class ErrorDialogFragment extends DialogFragment {

  private ErrorType errorType;
  private Object[] args;

  public static void showError(FragmentManager fragmentManager, ErrorType errType, Object... args) {

    ErrorDialogFragment dlg = new ErrorDialogFragment();
    dlg.errorType = errType;
    dlg.args = args;
    // Kept as arguments too, so a dialog that the platform recreates shows the same error.
    Bundle arguments = new Bundle();
    arguments.putSerializable("errorType", errType);
    arguments.putSerializable("args", args);
    dlg.setArguments(arguments);
    dlg.show(fragmentManager, "errorDlg");

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    errorType = (ErrorType) getArguments().getSerializable("errorType");
    args = (Object[]) getArguments().getSerializable("args");
    final ErrorType type = errorType;
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    Integer titleId = getTitleResId();
    if (titleId != null) {
      builder.setTitle(titleId);
    }
    builder.setMessage(getMessageText());

    builder.setPositiveButton(getPositiveButtonText(), new ErrorPositiveListener(this, type));
    builder.setNegativeButton(getNegativeButtonText(), new ErrorNegativeListener(this, type));

    // Create the AlertDialog object and return it
    return builder.create();
  }

  /**
   * Returns null for types whose dialog has no title, so the builder sets none; a type not listed
   * here reaches Preconditions.unreachable.
   */
  private Integer getTitleResId() {
    switch (errorType) {
    case TRIAL_EXPIRED:
      return R.string.dlg_trial_title;
    case DEVICE_REGISTRATION_FAILED:
    case NO_INTERNET_CONNECTION:
      return null;
    default:
      return (Integer) Preconditions.unreachable();
    }
  }

  private String getMessageText() {
    switch (errorType) {
    case TRIAL_EXPIRED:
      return TickerApp.instance.getString(R.string.dlg_trial_msg);
    case DEVICE_REGISTRATION_FAILED:
      // DEVICE_REGISTRATION_FAILED needs a String as the first extra argument to showError; with
      // no arguments this throws ArrayIndexOutOfBoundsException, and with a non-String it throws
      // ClassCastException.
      return TickerApp.instance.getString(R.string.dlg_err_registration_failed, (String) args[0]);
    case NO_INTERNET_CONNECTION:
      return TickerApp.instance.getString(R.string.dlg_err_no_internet);
    default:
      return (String) Preconditions.unreachable();
    }
  }

  /**
   * Both error types offer retry, while an expired trial offers the billing screen instead.
   */
  private int getPositiveButtonText() {
    switch (errorType) {
    case TRIAL_EXPIRED:
      return R.string.dlg_trial_btn_billing;
    case DEVICE_REGISTRATION_FAILED:
      return R.string.btn_retry;
    case NO_INTERNET_CONNECTION:
      return R.string.btn_retry;
    default:
      return (Integer) Preconditions.unreachable();
    }
  }

  /**
   * Both error types get the platform cancel text, while the trial dialog gets its own dismiss
   * text.
   */
  private int getNegativeButtonText() {
    switch (errorType) {
    case TRIAL_EXPIRED:
      return R.string.dlg_trial_btn_dismiss;
    case DEVICE_REGISTRATION_FAILED:
      return android.R.string.cancel;
    case NO_INTERNET_CONNECTION:
      return android.R.string.cancel;
    default:
      return (Integer) Preconditions.unreachable();
    }
  }

}
