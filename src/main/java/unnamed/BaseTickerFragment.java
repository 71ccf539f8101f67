/*
 * Gives ticker screens two helpers, rebuilding the host's options menu and casting the host to
 * TickerActivity.
 */
package unnamed;

import com.dortavan.btcticker.TickerActivity;

public abstract class BaseTickerFragment extends ScreenFragment {

  protected void refreshOptionsMenu() {
    getActivity().invalidateOptionsMenu();
  }

  protected TickerActivity getTickerActivity() {
    return (TickerActivity) getActivity();
  }
}
