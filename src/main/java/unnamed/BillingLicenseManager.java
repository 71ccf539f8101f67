/*
 * Queues billing work as BillingRequest constants, runs them one at a time, and derives a license
 * status from the loaded purchases and a seven-day trial. Public calls push a request under lock
 * and call processQueue, which queues a request's unfinished dependents ahead of it before
 * starting it. When a started request finishes, its listener records done or failure
 * (activeRequest), clears runningRequest and calls processQueue again. Progress flags live on the
 * shared enum constants, not on this object.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.dortavan.btcticker.ActivityHolder;
import com.dortavan.btcticker.TickerApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BillingLicenseManager implements BillingManager {

    private static final ComponentLog log = new ComponentLog(BillingLicenseManager.class);

    /**
     * Created on the first connect, then disposed and set to null by TimeoutTask;
     * handleActivityResult reports false while it is null.
     */
    BillingHelper helper;

    /**
     * Also taken by the listener classes and TimeoutTask. Java monitors are reentrant, so
     * processQueue can recurse and callbacks can call disconnect while holding it.
     */
    Object lock=new Object();

    //state of the db. empty until loaded;
    Inventory inventory=new Inventory();

    //current state = activeRequest + runningRequest
    BillingRequest activeRequest;
    BillingRequest runningRequest;
    /**
     * Requests are added at the head and taken by removeLast from the tail, so they run in the
     * order they were queued.
     */
    private Deque requestQueue = new LinkedList();

    /**
     * What callers asked for, not whether the helper is bound; TimeoutTask unbinds and
     * PurchasedInventoryListener disconnects only while it is false.
     */
    boolean connected=false;

    /**
     * nextRequestCode post-increments, so the first purchase flow uses 1001 and the next uses
     * 1002.
     */
    private int requestCode=1001;

    static final Object postToken = new Object();
    final Runnable timeoutTask = new TimeoutTask(this);

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if(helper==null) {
            return false;
        }

        // Pass on the activity result to the helper for handling
        return helper.handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    public LicenseStatus getLicenseStatus() {

        LicenseStatus ls;
        // Until the purchased-inventory query succeeds the user counts as paid for life; after
        // that, a purchase in PURCHASED state decides, and otherwise the trial clock does.
        if(isPurchased()) {

            ls =null;
            //purchased inventory is loaded, look for a valid purchase
            for(Object p : inventory.getPurchases()) {

                Purchase purchase = (Purchase)p;

                // The loop stops at the first PURCHASED entry; an sku unknown to licenseForSku
                // leaves ls null and leads to the trial check.
                if(purchase.getPurchaseState()== PurchaseResult.PURCHASED.code) {
                    ls= licenseForSku(purchase.sku);
                    break;
                }
            }

            // Example: first use three days ago leaves 604800000 - 259200000 = 345600000 ms, so
            // TRIAL; eight days ago gives a negative value, so NOT_PAID, while exactly zero still
            // counts as trial.
            if(ls==null) {

                //we reach here if there is no valid purchase

                //no purchase, still have trial?
                if(this.isTrialActive()) {
                    return LicenseStatus.TRIAL;
                } else {
                    //not purchase, not on trial => PAYMENT REQUIRED!
                    return LicenseStatus.NOT_PAID;
                }
            }

        } else {

            //purchased inventory not loaded yet, treat as paid
            ls = LicenseStatus.PAID_LIFETIME;
        }

        return ls;
    }

    /**
     * Any sku other than the three product ids, including null, gives null.
     */
    private static LicenseStatus licenseForSku(final String sku) {

        if("annual_subscription".equals(sku)) {
            return LicenseStatus.ANNUAL_SUBSCRIPTION;
        } else  if("lifetime_full_license".equals(sku)) {
            return LicenseStatus.PAID_LIFETIME;
        } else  if("monthly_subscription".equals(sku)) {
            return LicenseStatus.MONTHLY_SUBSCRIPTION;
        }

        return null;
    }

    private boolean isTrialActive() {

        long remaining = computeTrialRemaining();

        return remaining >= 0;
    }

    @Override
    public long getTrialRemaining() {
        return computeTrialRemaining();
    }

    //trial lasts 7 days from the trial start date
    private long computeTrialRemaining() {

        Date trialStart = TickerApp.settings.getFirstDayOfUse();

        // 7 × 24 × 3600 × 1000 ms; with no recorded first day of use the full week is returned,
        // and once the week has passed the value goes negative without clamping.
        long remaining=604800000L;
        if(trialStart!=null) {
            remaining=604800000L - (System.currentTimeMillis() - trialStart.getTime());
        }

        return remaining;
    }

    @Override
    public void connect() {

        synchronized (lock) {

            // Set before queueing, so a TimeoutTask posted by an earlier disconnect sees it and
            // keeps the helper bound.
            connected=true;

            //connect
            requestQueue.addFirst(BillingRequest.IAB_CONNECT);

            processQueue();
        }
    }

    @Override
    public void disconnect() {

        synchronized (lock) {

            connected=false;

            //disconnect
            requestQueue.addFirst(BillingRequest.IAB_DISCONNECT);

            processQueue();
        }
    }

    /**
     * This manager talks to the store, so billing is supported; setEnabled has nothing to switch.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setEnabled(final boolean enabled) {
    }

    @Override
    public boolean isPurchased() {
        // True once the purchased-inventory query has succeeded, whether or not anything was
        // bought.
        return BillingRequest.GET_PURCHASED_INVENTORY.done;
    }

    @Override
    public void requestPurchasedInventory(boolean forceRequest) {

        synchronized (lock) {

            if(forceRequest) {
                // Otherwise processQueue would drop the already finished request without running
                // it.
                BillingRequest.GET_PURCHASED_INVENTORY.done=false;
            }

            requestQueue.addFirst(BillingRequest.GET_PURCHASED_INVENTORY);

            processQueue();
        }
    }

    @Override
    public boolean isFullInventoryReady() {
        return BillingRequest.GET_FULL_INVENTORY.done;
    }

    @Override
    public void requestFullInventory(boolean forceRequest) {

        synchronized (lock) {

            if(forceRequest) {
                BillingRequest.GET_FULL_INVENTORY.done=false;
            }

            requestQueue.addFirst(BillingRequest.GET_FULL_INVENTORY);

            processQueue();
        }
    }


    @Override
    public List getInventoryItems() {

        if(inventory==null) {
            return Collections.emptyList();
        }

        return InventoryUtils.listProducts(inventory);
    }

    @Override
    public void purchaseItem(final String sku) {

        synchronized (lock) {

            // The sku is carried on the shared enum constant; purchaseSku reads it back when the
            // request starts.
            BillingRequest.PURCHASE_ITEM.sku=sku;

            requestQueue.addFirst(BillingRequest.PURCHASE_ITEM);

            processQueue();
        }
    }

    final void processQueue() {

        synchronized (lock) {

            // Callbacks clear runningRequest before calling this method, so queued requests wait
            // until then.
            if(runningRequest!=null) {
                //will be called again after request is complete
                return;
            }

            // activeRequest is the last failed request; if it was queued on behalf of another
            // request, that request and its queued dependents are dropped.
            if(activeRequest!=null) {
                if(activeRequest.parent!= null) {
                    //remove the chain, cannot recover!
                    removeRequestChain(activeRequest);
                }
            }

            if(requestQueue.isEmpty()) {
                //nothing more to do
                return;
            }

            BillingRequest nextRequest = (BillingRequest)requestQueue.removeLast();

            // Finished requests are dropped without running, and clearing activeRequest here also
            // forgets a reported failure.
            if(nextRequest.done) {

                activeRequest=null;
                runningRequest=null;

                processQueue();

                return;
            }

            //so, we found a pending, unfinished request
            //check her dependents!

            //queue whatever it depends on that is not done yet
            boolean ready=true;
            // Setting parent is what lets removeRequestChain find this dependent's chain if it
            // later fails.
            for(Object o : nextRequest.dependents) {
                BillingRequest d = (BillingRequest) o;
                if(!d.done) {
                    ready=false;
                    d.parent=nextRequest;
                    requestQueue.addFirst(d);
                }
            }

            // Pushed after its dependents, nextRequest sits nearer the head, so removeLast reaches
            // the dependents before it.
            if(!ready) {
                //requeue nextRequest behind its dependents and try again
                requestQueue.addFirst(nextRequest);
                processQueue();

                return;
            }

            //all dependents are done, start the request
            activeRequest=null;
            runningRequest=nextRequest;

            notifyStateChanged();

            // Every branch except IAB_DISCONNECT starts asynchronous helper work and returns with
            // runningRequest still set; notifyStateChanged above has already reported its code.
            switch(nextRequest) {

                case IAB_CONNECT:
                    setupBilling();
                    break;

                case IAB_DISCONNECT:
                    delayDisconnect();
                    break;

                case GET_PURCHASED_INVENTORY:
                    queryPurchasedItems();
                    break;

                case GET_FULL_INVENTORY:
                    queryFullInventory();
                    break;

                case PURCHASE_ITEM:

                    purchaseSku();
                    break;

                default:
                    throw new RuntimeException("FixMe!");
            }

        }

    }

    /**
     * Example: if A queued dependent B and B fails, the walk climbs to A, and A plus every queued
     * request whose parent chain leads to A are removed, with their parent links cleared.
     */
    private void removeRequestChain(final BillingRequest part) {

            synchronized (lock) {

                BillingRequest req = part;

                while(req.parent !=null) {
                    req = req.parent;
                }

                Set toRemove = new HashSet();

                collectDependents(req, toRemove);

                //remove relationships
                for(Object o : toRemove) {
                    BillingRequest child = (BillingRequest)o;
                    child.parent=null;
                }

                requestQueue.removeAll(toRemove);
            }

    }

    /**
     * Walks the queue depth-first; req itself is added even when it is not queued.
     */
    private void collectDependents(final BillingRequest req, final Set toRemove) {

        for(Object o : requestQueue) {
            BillingRequest reqToCheck = (BillingRequest)o;
            if(reqToCheck.parent == req) {
                collectDependents(reqToCheck, toRemove);
            }
        }

        toRemove.add(req);
    }

    private void setupBilling() {

        synchronized (lock) {

            if(helper==null) {
                helper = new BillingHelper(TickerApp.instance, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            }

            helper.startSetup(new ConnectListener(this));
        }
    }

    /**
     * Posts TimeoutTask 20 seconds ahead and frees the queue at once, so a connect arriving in
     * that window keeps the helper bound; TimeoutTask, not this method, marks IAB_DISCONNECT done.
     */
    private void delayDisconnect() {

        synchronized (lock) {

            //set timer to unbind in 20 sec
            TickerApp.mainHandler.postAtTime(timeoutTask, postToken, SystemClock.uptimeMillis() + 20000L);

            activeRequest=null;
            runningRequest=null;

            processQueue();

            notifyStateChanged();
        }
    }


    private void queryPurchasedItems() {

        synchronized (lock) {

            helper.queryInventory(true, new PurchasedInventoryListener(this));
        }
    }


    private void queryFullInventory() {

        synchronized (lock) {

            // The listener gets the same lists and checks each sku against the returned purchases.
            List lifetimes = new ArrayList();
            lifetimes.add("lifetime_full_license");

            List subs = new ArrayList();
            subs.add("annual_subscription");
            subs.add("monthly_subscription");

            helper.queryInventory(true, lifetimes, subs, new FullInventoryListener(this,lifetimes,subs));
        }
    }


    private void purchaseSku() {

        synchronized (lock) {

            String sku = (String)BillingRequest.PURCHASE_ITEM.sku;

            // The product must already be in inventory; its type, compared case-insensitively,
            // picks the one-time or the subscription flow, launched from the activity that
            // ActivityHolder holds.
            Product itemToBuy = inventory.getProduct(sku);

            Activity currentActivity = ((ActivityHolder) ServiceLocator.get(ActivityHolder.class)).getActivity();

            if("inapp".equalsIgnoreCase(itemToBuy.getType())) {

                helper.launchPurchaseFlow(currentActivity, sku, nextRequestCode(), new InAppPurchaseListener(this));

            } else if("subs".equalsIgnoreCase(itemToBuy.getType())) {

                helper.launchSubscriptionPurchaseFlow(currentActivity, sku, nextRequestCode(), new SubsPurchaseListener(this));

            } else {
                throw new RuntimeException("FixMe: SKU is neither INAPP, nor SUBS?!");
            }

        }
    }


    /**
     * On failure PURCHASE_ITEM is shown as the failed request; on success the purchase is merged
     * into inventory for getLicenseStatus. done is reset either way so the constant can be queued
     * again.
     */
    void onPurchaseResult(final BillingResult result, final Purchase purchase) {

        synchronized (lock) {

            if (result.isFailure()) {
                activeRequest = BillingRequest.PURCHASE_ITEM;
            } else {
                inventory.addPurchase(purchase);
                activeRequest = null;
            }

            //always reset
            BillingRequest.PURCHASE_ITEM.done = false;
            runningRequest = null;
        }

        processQueue();

        notifyStateChanged();

    }

    /**
     * Sends the failed request's stateCode and the running request's code, 0 for each when absent,
     * through the listener's onPurchaseResult on every state change.
     */
    final void notifyStateChanged() {

        BillingListener listener = (BillingListener) ServiceLocator.get(BillingListener.class);

        listener.onPurchaseResult(
                activeRequest == null ? 0 : activeRequest.stateCode,
                runningRequest == null ? 0 : runningRequest.code);

    }

    private int nextRequestCode() {

        return requestCode++;
    }

    @Override
    public int getRunningCode() {
        return runningRequest==null?0:runningRequest.code;
    }

    @Override
    public void clearActiveRequest() {
        // Only the reported failure is cleared; the queue and the running request are untouched.
        activeRequest=null;
    }
}
