/*
 * Runs on the main handler after delayDisconnect's delay. It unbinds the helper only if the queue
 * is idle or only disconnecting, no connect has been requested since, and the helper is not busy.
 */
package unnamed;

import android.os.SystemClock;

import com.dortavan.btcticker.TickerApp;

//unbinds the billing helper after a delay
class TimeoutTask implements Runnable {

    final BillingLicenseManager owner;

    TimeoutTask(final BillingLicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        synchronized (owner.lock) {

            if (
                    owner.runningRequest == null //nothing running, or
                    || owner.runningRequest == BillingRequest.IAB_DISCONNECT //only the disconnect itself
                    ) {

                // If a connect arrived or the helper is busy, nothing happens and no new attempt
                // is posted.
                if (!owner.connected //no connect requested in the meantime
                        && (owner.helper == null || !owner.helper.isBusy())) { //and the helper is not busy
                    //still not connected, unbind
                    if (owner.helper != null) {
                        owner.helper.dispose();
                        owner.helper = null;
                    }

                    // Resetting these flags makes the next connect run setup again and makes
                    // queued disconnects be skipped as already done.
                    BillingRequest.IAB_CONNECT.done = false;
                    BillingRequest.IAB_DISCONNECT.done = true;

                    owner.runningRequest = null;
                    owner.activeRequest = null;
                }


            } else {
                //another request is running, retry in 20 secs
                TickerApp.mainHandler.postAtTime(owner.timeoutTask, BillingLicenseManager.postToken, SystemClock.uptimeMillis() + 20000L);
            }
        }
    }
}
