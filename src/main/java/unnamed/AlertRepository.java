/*
 * Contract for alert storage: lookups, adds, replacements and removals keyed by market and alert
 * id, plus bulk reads and writes across all markets.
 */
package unnamed;

import com.dortavan.btcticker.Market;

import java.util.List;

/**
 * Alerts are kept per market. SharedPrefsAlertRepository matches alertId against Alert.getId().
 */
public interface AlertRepository {
    Alert findAlert(Market market, long alertId);
    Alert addAlert(Market market, Alert theAlert);
    /**
     * In the shared-preferences implementation, this returns null and leaves the store unchanged
     * when no stored alert has alertId.
     */
    Alert replaceAlert(Market market, Alert theAlert, long alertId);
    List getAllAlerts();
    List getAlerts(Market market);
    void addAlerts(Market market, List alerts);
    void setAllAlerts(List alerts);
    int countEnabled(Market market);
    Alert updateAlert(Market market, Alert theAlert);
    Alert storeAlert(Market market, Alert theAlert);
    List removeAlert(Market market, long alertId);
}
