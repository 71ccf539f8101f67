/*
 * Posted by registerWithGcm off the main thread to report its step, reading GcmRegistrar.state
 * when run.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyStateRunnable implements Runnable {
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationStep(GcmRegistrar.state);
	}
}
