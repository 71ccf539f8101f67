/*
 * Share button handler of the help-us-improve dialog; it calls ShareIntents.shareApp with the host
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.ShareIntents;

class ShareClickListener implements DialogInterface.OnClickListener {
  final HelpUsImproveDialog parent;

  ShareClickListener(final HelpUsImproveDialog helpUsImproveDialog) {
    this.parent = helpUsImproveDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ShareIntents.shareApp(parent.getActivity());
  }
}
