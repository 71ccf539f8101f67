/*
 * Drops the pending deletes whose expiry has already passed.
 */
package unnamed;

class ExpiryRunnable implements Runnable {

	final AlertListAdapter adapter;
	
	ExpiryRunnable(AlertListAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		long now = System.currentTimeMillis();
		adapter.removeExpired(now);
	}
}
