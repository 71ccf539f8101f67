/*
 * Rate button handler of the help-us-improve dialog; it calls ShareIntents.openMarketPage with the
 * host activity, as RateAppListener does.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.ShareIntents;

class RateClickListener implements DialogInterface.OnClickListener {
  final HelpUsImproveDialog parent;

  RateClickListener(final HelpUsImproveDialog helpUsImproveDialog) {
    this.parent = helpUsImproveDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ShareIntents.openMarketPage(parent.getActivity());
  }
}
