/*
 * Click handler on the price card that fetches at once, bypassing the loading and one-minute
 * checks.
 */
package unnamed;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
  final CurrentPriceFragment parent;

  RefreshClickListener(final CurrentPriceFragment currentPriceFragment) {
    this.parent = currentPriceFragment;
  }

  @Override
  public void onClick(View v) {
    parent.fetchPrice();
  }
}
