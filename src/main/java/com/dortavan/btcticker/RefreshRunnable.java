/*
 * Asks the held activity's navigationAdapter to refresh, on whichever thread runs it.
 */
package com.dortavan.btcticker;

class RefreshRunnable implements Runnable {
	final TickerActivity activity;
	
	RefreshRunnable(TickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
        activity.navigationAdapter.refresh();
    }
}
