/*
 * Each call posts its own runnable, so several schedules each trigger a refresh.
 */
package unnamed;

import com.dortavan.btcticker.TickerApp;

/**
 * Asks the registered RefreshCallbacks to refresh after a delay, on the main thread.
 */
public class UpdateScheduler {

    public static void schedule(long delayMs) {
        TickerApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The proxy is resolved when the runnable runs, so only listeners registered by
                // then are called.
                ServiceLocator.get(RefreshCallback.class).refresh();
            }
        }, delayMs);
    }
}
