/*
 * Carries a failed alert fetch from loadExistingAlerts to the main thread and reports its message
 * to the callback as a registration error.
 */
package com.dortavan.btcticker.gcm;

import unnamed.AlertException;
import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyLoadAlertsErrorRunnable implements Runnable {
	private final AlertException error;
	
	NotifyLoadAlertsErrorRunnable(AlertException e) {
		this.error = e;
	}
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationError(error.getMessage());
	}
}
