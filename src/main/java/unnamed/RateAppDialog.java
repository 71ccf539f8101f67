/*
 * A dialog fragment that asks the user to rate the app. It is built as a platform AlertDialog with
 * a title, a message and two buttons.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dortavan.btcticker.R;

public class RateAppDialog extends DialogFragment {

  public static void showDialog(FragmentManager manager) {
    // Shown under the tag rate-dlg, so the fragment manager can find it by that tag.
    new RateAppDialog().show(manager, "rate-dlg");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Built in onCreateDialog so the fragment can create the dialog again when it is recreated.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_rate_app_title);
    builder.setMessage(R.string.dlg_rate_app_text);

    // Rating opens the store page; cancel only dismisses the dialog.
    builder.setPositiveButton(R.string.help_us_improve_btn_rate, new RateAppListener(this));
    builder.setNegativeButton(android.R.string.cancel, null);

    return builder.create();
  }
}
