/*
 * Posted to the main thread after a background alert load succeeds, reporting registration idle.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyAlertsLoadedRunnable implements Runnable {
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationIdle();
	}
}
