/*
 * Hands GcmRegistrar.getRegistrationId, which is null when none exists yet, to
 * handleRegistrationId.
 */
package com.dortavan.btcticker.gcm;

class RetryRegistrationRunnable implements Runnable {
	@Override
	public void run() {
		GcmRegistrar.handleRegistrationId(GcmRegistrar.getRegistrationId());
	}
}
