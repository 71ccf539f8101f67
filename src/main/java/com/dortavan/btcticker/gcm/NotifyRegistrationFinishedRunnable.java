/*
 * Posted by handleRegistrationId off the main thread when the ID is current and alerts are in
 * sync.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyRegistrationFinishedRunnable implements Runnable {
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationIdle();
	}
}
