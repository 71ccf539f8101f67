/*
 * The base of the activity's screens; the title defaults to the app name.
 */
package unnamed;

import android.app.Fragment;

import com.dortavan.btcticker.R;

/**
 * A screen of TickerActivity. On resume it tells the FragmentListener which screen is showing.
 */
public abstract class ScreenFragment extends Fragment {

    public abstract AlertScreen getScreenType();

    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses a proxy that is not required, so the call is dropped when no FragmentListener is
        // registered.
        ServiceLocator.get(FragmentListener.class).onFragmentReady(getScreenType(), this);
    }
}
