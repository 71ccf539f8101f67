/*
 * Button handler of the rate-app dialog; it calls ShareIntents.openMarketPage with the host
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.ShareIntents;

class RateAppListener implements DialogInterface.OnClickListener {
  final RateAppDialog parent;

  RateAppListener(final RateAppDialog rateAppDialog) {
    this.parent = rateAppDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ShareIntents.openMarketPage(parent.getActivity());
  }
}
