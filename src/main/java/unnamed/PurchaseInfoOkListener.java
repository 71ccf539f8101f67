/*
 * OK button handler for the billing info dialog; it does nothing, leaving the platform to close
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class PurchaseInfoOkListener implements DialogInterface.OnClickListener {
  final PurchaseInfoDialog parent;

  PurchaseInfoOkListener(final PurchaseInfoDialog purchaseInfoDialog) {
    this.parent = purchaseInfoDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
