/*
 * Fixed screen for feature voting: it inflates its layout, uses the vote-for-features menu text as
 * its title and reports VOTE_FOR_FEATURES as its screen type.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortavan.btcticker.R;

public class VoteForFeaturesFragment extends BaseTickerFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_vote_for_features, container, false);
  }

  @Override
  public int getTitleResId() {
    return R.string.menu_vote_for_features;
  }

  @Override
  public AlertScreen getScreenType() {
    return AlertScreen.VOTE_FOR_FEATURES;
  }

}
