/*
 * Reloads the fragment's adapter from the repository; refreshList runs this on the main thread.
 */
package unnamed;

class RefreshRunnable implements Runnable {
    final AlertListFragment fragment;
	
	RefreshRunnable(AlertListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.adapter.loadAlerts();
	}
}
