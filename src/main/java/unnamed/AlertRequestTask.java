/*
 * Sends one create, update or delete request for an alert to the alert server on a background
 * thread, then applies the reply to the local repository. onPreExecute registers the task in the
 * app's pending requests. doInBackground builds a query URL from the request type and alert
 * fields, opens it, and passes the status and body to handleResponse, which stores any id the
 * server returns. onPostExecute then runs onResult on the UI thread, which reports to the
 * PurchaseCallback and unregisters the task. alertId keeps the id the alert had before the
 * server's reply replaced it, so the repository entry can still be found.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.NotificationActionReceiver;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.UserIdentity;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async request rpc to Appengine servlet.
 */
public class AlertRequestTask extends AsyncTask implements AlertHolder {
    private static final ComponentLog log = new ComponentLog(AlertRequestTask.class);

    private AlertRequestType requestType;
    /**
     * Volatile because handleResponse changes this alert's id on the background thread while
     * getAlert may be called from other threads.
     */
    private volatile Alert alert;
    private AlertType oldType;
    /**
     * Id at construction time; it stays fixed while handleResponse overwrites the alert's own id
     * with the server's.
     */
    private volatile long alertId;
    private boolean running = false;
    private AlertScreen source;
    /**
     * Non-null when the request came from a notification: onResult then cancels that notification
     * on success or shows a toast on failure.
     */
    private Integer notificationId;

    @Override
    protected Object doInBackground(Object[] params) {
        return request();
    }

    @Override
    protected void onPostExecute(Object result) {
        // request() returns a non-null Boolean on every path, so the cast and later unboxing
        // always have a value.
        onResult((Boolean) result);
    }

    public AlertRequestTask(AlertRequestType requestType, Alert alert, AlertType oldType, AlertScreen source, Integer notificationId) {
        this.requestType = requestType;
        this.alert = alert;
        this.alertId = alert.getId();
        this.oldType = oldType;
        this.source = source;
        this.notificationId = notificationId;
    }

    @Override
    public Alert getAlert() {
        return alert;
    }

    public AlertRequestTask(AlertRequestType requestType, Alert alert, AlertType oldType, AlertScreen source) {
        this(requestType, alert, oldType, source, null);
    }

    @Override
    protected void onPreExecute() {
        running = true;
        // Runs on the UI thread before the background work; the matching removal is the last step
        // of onResult.
        TickerApp.instance.getPendingRequests().add(this);
    }

    /**
     * Any exception is logged and turns into false. This includes a network error or a non-numeric
     * body that makes Long.parseLong fail in handleResponse. The connection is disconnected on
     * every path.
     */
    protected Boolean request() {
        HttpURLConnection urlConnection = null;
        try {
            String url = IoUtils.serverUrl(buildUrl());

            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            String message = null;
            // The body is read only for HTTP 200; other codes pass a null message, which
            // handleResponse reads only in its 200 branches.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                message = IoUtils.readAll(new BufferedInputStream(urlConnection
                        .getInputStream())).trim();
            }
            return handleResponse(responseCode, message);

        } catch (Exception e) {
            log.warnFor(AlertRequestTask.class, requestType + " request failed", e);
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * The request type picks the endpoint; the default branch throws, since unreachable() never
     * returns.
     */
    private String buildUrl() {
        String url;
        switch (requestType) {
        case CREATE_ALERT:
            url = buildAddOrUpdateUrl(true);
            break;
        case UPDATE_ALERT:
            url = buildAddOrUpdateUrl(false);
            break;
        case DELETE_ALERT:
            url = buildDeleteUrl();
            break;
        default:
            url = (String) Preconditions.unreachable();
        }
        return url;
    }

    /**
     * Parameters are joined with "&". For example, updating HIT alert 7 whose old type was CHANGE,
     * at price 500, gives
     * alert_update?id=7&oldtype=CHANGE&type=HIT&price=500&marketId=…&token=…&gcmid=….
     */
    private String buildAddOrUpdateUrl(boolean addNewAlert) {
        StringBuilder url = new StringBuilder();
        AlertType alertType = alert.getType();

        if (addNewAlert) {
            url.append("https://alerts.example/alert_add?");
        } else {
            url.append("https://alerts.example/alert_update?");
            url.append("id=").append(alert.getId()).append("&");
            // oldtype is sent only when the caller passed a non-null oldType.
            if (oldType != null) {
                url.append("oldtype=").append(oldType.name()).append("&");
            }
        }
        url.append("type=").append(alertType.name()).append("&");

        switch (alertType) {
        case HIT:
            // The casts assume a HIT alert is a HitAlert and a CHANGE alert is a ChangeAlert; any
            // other type throws through unreachable().
            HitAlert hit = (HitAlert) alert;
            url.append("price=").append(hit.getPrice()).append("&");
            break;
        case CHANGE:
            ChangeAlert changeAlert = (ChangeAlert) alert;
            url.append("delta=").append(changeAlert.getDelta()).append("&");
            url.append("interval=").append(changeAlert.getInterval().name()).append("&");
            url.append("direction=").append(changeAlert.getDirection().name()).append("&");
            break;
        default:
            Preconditions.unreachable();
        }

        url.append("marketId=").append(alert.getMarketId()).append("&");
        url.append("token=").append(UserIdentity.getUserId()).append("&");
        url.append("gcmid=").append(UserIdentity.getRegistrationId());

        return url.toString();
    }

    /**
     * Deletion sends only identity, market and type, with no price or change fields.
     */
    private String buildDeleteUrl() {
        StringBuilder url = new StringBuilder();
        AlertType alertType = alert.getType();

        url.append("https://alerts.example/alert_remove?")
                .append("token=").append(UserIdentity.getUserId()).append("&")

                .append("gcmid=").append(UserIdentity.getRegistrationId()).append("&")
                .append("id=").append(alert.getId()).append("&")
                .append("marketId=").append(alert.getMarketId()).append("&")

                .append("type=").append(alertType.name());

        return url.toString();
    }

    /**
     * For create and update, a 200 body is the alert's id as decimal text; the Market is looked up
     * from the alert's marketId to address the repository.
     */
    private Boolean handleResponse(int responseCode, String message) {
        AlertRepository repo = TickerApp.instance.getRepository();
        Market market = Market.forId(alert.getMarketId());
        boolean res;

        switch (requestType) {
        case CREATE_ALERT:
            if (responseCode == HttpURLConnection.HTTP_OK) {
                alert.setId(Long.parseLong(message));
                alert.setEnabled(true);

                // Looks up by alertId, the id before the setId above, because the alert object
                // already carries the server's id. An entry found there is replaced; otherwise the
                // alert is added.
                if (repo.findAlert(market, alertId) != null) {
                    repo.replaceAlert(market, alert, alertId);
                } else {
                    repo.addAlert(market, alert);
                }
                // request is ok in any way
                res = true;
            } else {
                res = false;
            }
            break;
        case UPDATE_ALERT:
            if (responseCode == HttpURLConnection.HTTP_OK) {
                alert.setId(Long.parseLong(message));
                // Replaces the entry stored under the previous id with the alert that now carries
                // the id the server returned.
                repo.replaceAlert(market, alert, alertId);
                res = true;
            } else {
                res = false;
            }
            break;
        case DELETE_ALERT:
            // not a problem if entry doesn't exist anymore on the server - maybe it
            // was removed some time ago
            res = responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_GONE;
            if (responseCode == HttpURLConnection.HTTP_GONE)
                log.debug("alert " + alert.getId()
                        + " does not exist on server anymore");
            break;
        default:
            res = (Boolean) Preconditions.unreachable();
        }
        return res;
    }

    protected void onResult(Boolean success) {
        running = false;

        // Records the first day of use once, on the first successful request while firstDayOfUse
        // still holds -1.
        if (success && TickerApp.settings.firstDayOfUse == -1) {
            TickerApp.settings.recordFirstDay();
        }

        if (notificationId != null) {
            // just dismiss notification
            if (success) {
                NotificationActionReceiver.cancel("alert", notificationId);
            } else {
                TickerApp.instance.showToastRes(R.string.alert_update_failed,
                        Toast.LENGTH_SHORT);
            }
        }

        PurchaseCallback cb = ServiceLocator.get(PurchaseCallback.class);
        // Passes both the alert, which may now have the server's id, and alertId, the id at
        // construction, so the receiver can match the entry it knew before.
        cb.onRequestResult(requestType, alert, alertId, source, success);

        // Unregisters only after the callbacks above have run.
        TickerApp.instance.getPendingRequests().remove(this);
    }
}
