/*
 * Keeps each market's alerts as one serialized string in a private preferences file, keyed by the
 * market code. Every operation reloads the market's list, changes it in memory, writes it back
 * with a synchronous commit and then signals listeners through notifyChanged, so no list is cached
 * between calls. Alerts are validated before they are written; loaded alerts are not.
 */
package unnamed;

import static unnamed.Preconditions.checkTrue;
import static unnamed.Preconditions.requireNonNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.TickerApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SharedPrefsAlertRepository implements AlertRepository {

    /**
     * Holds this repository; notifyChanged runs it directly or posts it to the main handler.
     */
    private final Runnable notifier = new NotifyRunnable(this);
    private final TickerApp app;
    private final AlertSerializer serializer;

    public SharedPrefsAlertRepository() {
        app = TickerApp.instance;
        serializer = new JsonAlertSerializer();
    }

    @Override
    public Alert findAlert(Market market, long alertId) {
        requireNonNull(market);
        final List alerts = loadAlerts(market);
        for (Object o : alerts) {
            Alert alert = (Alert) o;
            // Unboxes the stored id, so a stored alert with a null id throws NullPointerException;
            // when ids repeat, the first match wins.
            if (alert.getId() == alertId) {
                return alert;
            }
        }
        return null;
    }

    @Override
    public Alert addAlert(Market market, Alert theAlert) {
        requireNonNull(market);
        requireNonNull(theAlert);
        // Duplicates are not checked, so an alert with an existing id is appended again.
        validate(theAlert);

        final List alerts = loadAlerts(market);
        alerts.add(theAlert);
        saveAlerts(market, alerts);
        notifyChanged();
        return theAlert;

    }

    /**
     * Keeps the refresh on the main thread: runs the notifier inline when already there, and
     * otherwise posts it to the main-thread handler.
     */
    private void notifyChanged() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifier.run();
        } else {
            TickerApp.mainHandler.post(notifier);
        }

    }

    @Override
    public void addAlerts(Market market, List alerts) {
        requireNonNull(market);
        requireNonNull(alerts);

        final List alreadyExisting = loadAlerts(market);

        // The list is saved only after every alert has passed validate, so if validate throws for
        // one, nothing from this call is stored.
        for (Object alert : alerts) {
            validate((Alert) alert);
            alreadyExisting.add(alert);
        }
        saveAlerts(market, alreadyExisting);
        notifyChanged();

    }

    @Override
    public List getAlerts(Market market) {
        requireNonNull(market);
        return loadAlerts(market);
    }

    @Override
    public List getAllAlerts() {

        final List result = new LinkedList();
        // Alerts come out grouped in Market.markets order, each market's alerts in stored order.
        for (Market market : Market.markets) {
            result.addAll(loadAlerts(market));
        }
        return result;

    }

    @Override
    public int countEnabled(Market market) {
        requireNonNull(market);
        final List alerts = loadAlerts(market);
        int result = 0;
        for (Object alert : alerts) {
            if (((Alert) alert).isEnabled()) {
                ++result;
            }
        }
        return result;
    }

    @Override
    public Alert updateAlert(Market market, Alert theAlert) {

        // Uses the alert's own id, so it replaces the stored alert with the same id.
        return replaceAlert(market, theAlert, theAlert.getId());
    }

    /**
     * Replaces the stored alert with the same id, or adds the alert when none has it.
     */
    @Override
    public Alert storeAlert(Market market, Alert theAlert) {
        // Example: an alert with id 7 that is not yet stored makes updateAlert return null, so
        // addAlert appends it. A null id throws while being unboxed, before any add is tried.
        final Alert replaced = updateAlert(market, theAlert);
        return replaced != null ? replaced : addAlert(market, theAlert);
    }

    @Override
    public Alert replaceAlert(Market market, Alert theAlert, long alertId) {
        requireNonNull(market);
        requireNonNull(theAlert);
        validate(theAlert);

        final List alerts = loadAlerts(market);

        final int i = indexOf(market, alertId, alerts);
        // When no alert has alertId, nothing is saved, no notification is sent, and null is
        // returned.
        if (i != -1) {
            alerts.set(i, theAlert);

            saveAlerts(market, alerts);
            notifyChanged();
        } else {
            theAlert = null;
        }
        return theAlert;
    }

    @Override
    public void setAllAlerts(List alerts) {
        requireNonNull(alerts);
        // save all given alerts to the shared prefs of their markets
        saveAll(alerts);
        notifyChanged();

    }

    /**
     * Returns the position of the first alert with this id, or -1 when none matches.
     */
    private int indexOf(Market market, long alertId, List alerts) {

        int i = 0;
        for (Object o : alerts) {
            Alert alert = (Alert) o;
            if (alert.getId() == alertId) {
                return i;
            }
            ++i;
        }
        return -1;

    }

    @Override
    public List removeAlert(Market market, long alertId) {
        requireNonNull(market);
        final List alerts = loadAlerts(market);

        // Returns the remaining list after the removal, or null without saving when no alert has
        // the id.
        final int i = indexOf(market, alertId, alerts);
        if (i != -1) {
            alerts.remove(i);
            saveAlerts(market, alerts);
            notifyChanged();
            return alerts;
        } else {
            return null;
        }
    }

    /**
     * loads the alerts for the given market - no validation on the alerts
     */
    private List loadAlerts(Market market) {

        final String key = prefsKey(market);

        // The same preferences file holds every market's entry, each under its own key.
        final SharedPreferences sp = app.getSharedPreferences("NOTIFICATION_REQUESTS", Context.MODE_PRIVATE);
        final String marketAlertsSerialized = sp.getString(key, null);
        // With no entry yet, a new empty list is returned, which callers can add to and save.
        if (marketAlertsSerialized == null) {
            return new LinkedList();
        }

        return serializer.deserialize(marketAlertsSerialized);
    }

    private void saveAlerts(Market market, List alerts) {
        final String data = serializer.serialize( alerts );

        final SharedPreferences pref = app.getSharedPreferences("NOTIFICATION_REQUESTS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefsKey(market), data);
        // commit writes synchronously on the calling thread, so the data is stored before the
        // caller's notifyChanged runs.
        editor.commit();


    }

    /**
     * Alerts whose market id matches no market are dropped. Markets with no alerts in the list
     * keep their previously stored entry.
     */
    private void saveAll(List alerts) {

        // group the alerts by the market they belong to

        final Map dataNeeded = new HashMap();
        for (Market market : Market.markets) {

            final long marketId = market.getMarketId();

            final LinkedList collectedInThisMarket = new LinkedList();

            for (Object a : alerts) {
                Alert alert = (Alert) a;
                // Unboxes the alert's market id, so an alert without one throws
                // NullPointerException. Example: alerts with market ids 1, 2 and 1 and markets 1
                // and 3 store a two-alert list under market 1 only.
                if (alert.getMarketId() == marketId) {
                    collectedInThisMarket.add(alert);
                }
            }

            if (!collectedInThisMarket.isEmpty()) {
                dataNeeded.put(market, serializer.serialize( collectedInThisMarket ));
            }
        }

        final SharedPreferences pref = app.getSharedPreferences("NOTIFICATION_REQUESTS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        for (Object o : dataNeeded.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            final Market market = (Market) pair.getKey();
            final String value = (String) pair.getValue();
            editor.putString(prefsKey(market), value);
        }

        // A single commit writes every grouped market entry together.
        editor.commit();




    }


    /**
     * Example: market code "ABC" gives key "Alerts-ABC".
     */
    private String prefsKey(Market market) {
        return "Alerts-"+market.getCode();
    }


    private void validate(Alert theAlert) {

        requireNonNull(theAlert.getId());
        requireNonNull(theAlert.getType());
        requireNonNull(theAlert.getNotificationStyle());

        // The casts require CHANGE alerts to be ChangeAlert and HIT alerts to be HitAlert, or a
        // ClassCastException is thrown; a HIT alert also needs a price above zero. Other types
        // need only the three common fields.
        if (theAlert.getType() == AlertType.CHANGE) {
            ChangeAlert req = (ChangeAlert) theAlert;
            requireNonNull(req.getInterval());
            requireNonNull(req.getDirection());

        } else if (theAlert.getType() == AlertType.HIT) {
            HitAlert req = (HitAlert) theAlert;
            checkTrue(req.getPrice() > 0);
        }
    }
}
