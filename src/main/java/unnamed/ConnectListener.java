/*
 * Receives the helper's setup result for IAB_CONNECT. Success marks connect done and disconnect
 * pending; failure does the reverse and records IAB_CONNECT as the failed request, so its
 * dependent chain is dropped.
 */
package unnamed;

class ConnectListener implements SetupListener {

    final BillingLicenseManager owner;

    ConnectListener(final BillingLicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSetupFinished(final BillingResult result) {

            synchronized (owner.lock) {

                if (result.isFailure()) {
                    // With IAB_DISCONNECT marked done, a queued disconnect is skipped, since
                    // nothing is bound.
                    BillingRequest.IAB_CONNECT.done=false;
                    BillingRequest.IAB_DISCONNECT.done=true;
                    owner.activeRequest = BillingRequest.IAB_CONNECT;
                } else {
                    BillingRequest.IAB_CONNECT.done=true;
                    BillingRequest.IAB_DISCONNECT.done=false;
                    owner.activeRequest = null;
                }

                owner.runningRequest=null;
            }

            owner.processQueue();

            owner.notifyStateChanged();
    }
}
