package unnamed;

/**
 * Hears of the alert requests to the alert server: started, result and finished.
 */
public interface PurchaseCallback extends Listener {

  void onRequestStarted(AlertHolder request);

  void onRequestResult(AlertRequestType requestType, Alert alert, long oldAlertId, AlertScreen source, boolean success);

  void onRequestFinished(AlertHolder request);
}
