/*
 * Reports the current GcmRegistrar.state as a registration step, reading it when run rather than
 * when posted.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyLoadingAlertsRunnable implements Runnable {
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationStep(GcmRegistrar.state);
	}
}
