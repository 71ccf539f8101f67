/*
 * Dialog asking the user for help, with a title, a message and three buttons (feedback, rate and
 * share). Each button passes the host activity to a ShareIntents action through its own listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortavan.btcticker.R;

public class HelpUsImproveDialog extends DialogFragment {

  public static void showDialog(FragmentManager manager) {
    new HelpUsImproveDialog().show(manager, "hui-dlg");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.help_us_improve_title);
    builder.setMessage(R.string.help_us_improve_content);

    AlertDialog dialog = builder.create();

    // Feedback sits in the negative slot, rate in the neutral slot and share in the positive slot,
    // so where each appears on screen follows the platform's button layout.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.help_us_improve_btn_feedback),
        new FeedbackClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
        getString(R.string.help_us_improve_btn_rate), new RateClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
        getString(R.string.help_us_improve_btn_share), new ShareClickListener(this));

    // Create the AlertDialog object and return it
    return dialog;
  }

}
