/*
 * Accept button handler of the terms dialog: it records the acknowledgement in settings first,
 * then starts device registration, which needs the host to be a TickerActivity.
 */
package unnamed;

import android.content.DialogInterface;

import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;

class TermsAcceptListener implements DialogInterface.OnClickListener {
  final TermsAndConditionsDialog parent;

  TermsAcceptListener(final TermsAndConditionsDialog termsAndConditionsDialog) {
    this.parent = termsAndConditionsDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TickerApp.settings.acknowledgeTerms();
    ((TickerActivity) parent.getActivity()).registerDevice();
  }
}
