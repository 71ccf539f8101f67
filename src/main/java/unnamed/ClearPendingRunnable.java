/*
 * Empties the adapter's pending deletes under that list's lock, so a later undo restores nothing.
 */
package unnamed;

class ClearPendingRunnable implements Runnable {
	final AlertListAdapter adapter;
	
	ClearPendingRunnable(AlertListAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
    		synchronized(adapter.pendingDeletes) {
	    		(adapter.pendingDeletes).clear();
    		}
    	}
    }
