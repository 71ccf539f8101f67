/*
 * Reports registration idle from the main handler when alerts were already loaded and in sync.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyAlreadyRegisteredRunnable implements Runnable {
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationIdle();
	}
}
