/*
 * Shows a message toast for the given duration. It first cancels the toast stored in app.toast, so
 * a new message replaces the old one instead of waiting behind it.
 */
package com.dortavan.btcticker;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final TickerApp app;
	private final String message;
	private final int duration;
	
	ToastRunnable(TickerApp app, String message, int duration) {
		this.app = app;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public void run() {
    	if (app.toast != null) {
    		app.toast.cancel();
    	}
		app.toast = Toast.makeText(TickerApp.instance, message, duration);
    	app.toast.show();
    }
}
