/*
 * Throws IllegalStateException when called off the main thread; MarketSpinnerAdapter.refresh calls
 * it before changing adapter data.
 */
package unnamed;

import android.os.Looper;

public class UiThreadCheck {

    public static final void assertOnUiThread()
    {
        if(Looper.myLooper()!=Looper.getMainLooper()) {
            throw new IllegalStateException("must run on UI thread");
        }
    }
}
