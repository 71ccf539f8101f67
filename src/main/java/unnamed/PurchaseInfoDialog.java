/*
 * Informational billing dialog with a title, a text and a single OK button whose listener does
 * nothing, so pressing it only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

public class PurchaseInfoDialog extends DialogFragment {

  public static void showDialog(FragmentManager manager) {
    new PurchaseInfoDialog().show(manager, "purchaseInfoDlg");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_billing_info_title);
    builder.setMessage(getInfoText());

    builder.setPositiveButton(getButtonText(), new PurchaseInfoOkListener(this));

    // Create the AlertDialog object and return it
    return builder.create();
  }

  private String getInfoText() {
    // The text resource takes one format argument, which is filled with 2.
    return TickerApp.instance.getString(R.string.dlg_billing_info_text, Integer.valueOf(2));
  }

  private int getButtonText() {
    return android.R.string.ok;
  }
}
