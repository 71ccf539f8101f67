/*
 * Feedback button handler of the help-us-improve dialog; it passes the host activity to
 * ShareIntents.sendFeedback.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.ShareIntents;

class FeedbackClickListener implements DialogInterface.OnClickListener {
  final HelpUsImproveDialog parent;

  FeedbackClickListener(final HelpUsImproveDialog helpUsImproveDialog) {
    this.parent = helpUsImproveDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ShareIntents.sendFeedback(parent.getActivity());
  }
}
