/*
 * Terms dialog with a title, a message from a string resource and one acknowledge button. Pressing
 * that button records acceptance and starts device registration through TermsAcceptListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

public class TermsAndConditionsDialog extends DialogFragment {

  public static void showDialog(FragmentManager manager) {
    new TermsAndConditionsDialog().show(manager, "termsAndConditionsDlg");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_terms_and_conditions_title);
    builder.setMessage(getMessageText());

    // Only a positive button is set, so acknowledging is the only button action; dismissing the
    // dialog any other way runs no listener.
    builder.setPositiveButton(getButtonText(), new TermsAcceptListener(this));

    // Create the AlertDialog object and return it
    return builder.create();
  }

  private String getMessageText() {
    return TickerApp.instance.getString(R.string.dlg_terms_and_conditions_text);
  }

  private int getButtonText() {
    return R.string.dlg_terms_and_btn_ack;
  }
}
