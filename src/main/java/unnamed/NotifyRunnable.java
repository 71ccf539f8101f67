/*
 * Runnable that asks the RefreshCallback found through ServiceLocator to refresh; the repository
 * runs it on the main thread after each change.
 */
package unnamed;

class NotifyRunnable implements Runnable {
    final SharedPrefsAlertRepository store;

    NotifyRunnable(SharedPrefsAlertRepository store) {
        this.store = store;
    }

    @Override
    public void run() {
        ServiceLocator.get(RefreshCallback.class).refresh();
    }
}
