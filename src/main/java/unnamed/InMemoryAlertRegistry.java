/*
 * Keeps holders of in-flight requests in one map keyed by alert id and shared for the whole
 * process. Each addition and removal is reported to the PurchaseCallback found through
 * ServiceLocator. The single instance is created on the first getInstance() call. Lookup goes by
 * id, while removal goes by holder identity.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All requests for creation or update of alerts that are in progress during app
 * lifetime. The states are retained during config changes.
 */
public class InMemoryAlertRegistry implements AlertRegistry {

    private static InMemoryAlertRegistry instance;
    private static final ComponentLog log = new ComponentLog(InMemoryAlertRegistry.class).disable();

    private Map alerts;

    private InMemoryAlertRegistry() {
        alerts = new HashMap();
    }

    public static InMemoryAlertRegistry getInstance() {
        if (instance == null) {
            instance = new InMemoryAlertRegistry();
        }
        return instance;
    }

    @Override
    public boolean contains(long alertId) {
        return alerts.containsKey(alertId);
    }

    @Override
    public boolean isEmpty() {
        return alerts.isEmpty();
    }

    @Override
    public Alert get(long alertId) {
        AlertHolder holder = (AlertHolder) alerts.get(alertId);
        return (holder != null) ? holder.getAlert() : null;
    }

    @Override
    public void add(AlertHolder alertHolder) {

        // The key is the id at the time of adding. If the holder's alert later gets a new id, as
        // AlertRequestTask's alert does after create, contains and get must use the old id. remove
        // still works because it matches the holder itself.
        Long key = alertHolder.getAlert().getId();

        // A second holder with the same id replaces the first, and no onRequestFinished is sent
        // for the replaced one.
        alerts.put(key, alertHolder);
        PurchaseCallback cb = ServiceLocator.get(PurchaseCallback.class);
        cb.onRequestStarted(alertHolder);
    }

    @Override
    public boolean remove(AlertHolder alertHolder) {

        // Linear scan comparing holders with ==, so an equal but distinct holder is not removed.
        // The first match is removed and reported; when there is no match, no callback runs.
        for (Iterator i = alerts.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() == alertHolder) {
                i.remove();
                PurchaseCallback cb = ServiceLocator.get(PurchaseCallback.class);
                cb.onRequestFinished(alertHolder);

                return true;

            }
        }

        // not found
        return false;
    }
}
