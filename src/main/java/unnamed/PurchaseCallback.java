package unnamed;

public interface PurchaseCallback extends Listener {

  void onPurchaseStarted(AlertHolder value);

  void onPurchaseUpdated(AlertRequestType requestType, Alert alert, long purchaseTime, AlertScreen currentScreen, boolean fromPullToRefresh);

  void onPurchaseCompleted(AlertHolder value);
}
