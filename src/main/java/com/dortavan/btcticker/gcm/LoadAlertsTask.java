/*
 * Runs GcmRegistrar.loadExistingAlerts on a background thread. It then clears
 * GcmRegistrar.registerTask on the main thread, so a later unregister finds no finished task to
 * cancel.
 */
package com.dortavan.btcticker.gcm;

import android.os.AsyncTask;

class LoadAlertsTask extends AsyncTask<Void, Void, Void> {
	
	@Override
	protected Void doInBackground(Void... params) {
		return loadAlertsInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}

	protected Void loadAlertsInBackground(Void... params) {
		GcmRegistrar.loadExistingAlerts();
		return null;
	}
	
    protected void onLoadFinished(Void result) {
		GcmRegistrar.registerTask = null;
	}
}
