/*
 * Posted by RegisterToGaeTask from its background thread to report the current GcmRegistrar.state
 * as a step, read at run time.
 */
package com.dortavan.btcticker.gcm;

import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

class NotifyRegisteringToGaeRunnable implements Runnable {
    final RegisterToGaeTask task;
    NotifyRegisteringToGaeRunnable(RegisterToGaeTask task) {
    	this.task = task;
    }
	@Override
	public void run() {
		ServiceLocator.get(RegistrationCallback.class).
		onRegistrationStep(GcmRegistrar.state);
	}
}
