/*
 * Carries the AlertException from RegisterToGaeTask to the main thread and reports its message as
 * a registration error. GcmRegistrar.state is already finished when it runs.
 */
package com.dortavan.btcticker.gcm;

import unnamed.AlertException;
import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyGaeRegisterErrorRunnable implements Runnable {
	private final AlertException error;
	
	final RegisterToGaeTask task;
	
	NotifyGaeRegisterErrorRunnable(RegisterToGaeTask task, AlertException e) {
		this.task = task;
		this.error = e;
	}
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationError(error.getMessage());
	}
}
