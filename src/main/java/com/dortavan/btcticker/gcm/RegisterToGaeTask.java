/*
 * Sends a changed GCM registration ID to the server in the background, then stores it and loads
 * alerts. Progress and errors reach the RegistrationCallback directly on the main thread, or
 * through posted runnables otherwise.
 */
package com.dortavan.btcticker.gcm;

import android.os.AsyncTask;
import android.os.Looper;

import com.dortavan.btcticker.TickerApp;

import unnamed.AlertException;
import unnamed.RegistrationCallback;
import unnamed.ServerInvoker;
import unnamed.ServiceLocator;

class RegisterToGaeTask extends AsyncTask<Void, Void, Void> {
	private final String registrationId;
	
	RegisterToGaeTask(String registrationId) {
		this.registrationId = registrationId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		GcmRegistrar.state = RegistrationState.REGISTER_TO_GAE;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ServiceLocator.get(RegistrationCallback.class).onRegistrationStep(GcmRegistrar.state);
		} else {
			TickerApp.mainHandler.post(new NotifyRegisteringToGaeRunnable(this));
		}
		try {
			// The old stored ID is sent with the new one. The new ID is saved only after the
			// server call succeeds, so a failure keeps the old ID and the next
			// handleRegistrationId call tries again.
			ServerInvoker.updateGcmId(GcmRegistrar.preferences.registrationId,
					registrationId);
			GcmRegistrar.preferences.setRegistrationId(registrationId);
			GcmRegistrar.loadExistingAlerts();
		} catch (AlertException e) {
			GcmRegistrar.state = RegistrationState.REGISTRATION_FINISHED;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ServiceLocator.get(RegistrationCallback.class).onRegistrationError(e.getMessage());
			} else {
				TickerApp.mainHandler.post(new NotifyGaeRegisterErrorRunnable(this, e));
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onRegisterFinished(result);
	}
	
    protected void onRegisterFinished(Void result) {
		// Runs on the main thread after doInBackground, clearing the shared task reference.
		GcmRegistrar.registerTask = null;
	}
}
