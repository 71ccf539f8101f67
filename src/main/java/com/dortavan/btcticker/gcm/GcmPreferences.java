/*
 * Persists the registration ID last sent to the server in the "gcm" preference store under key
 * "lugig", and the read and write overrides must use that same key. setRegistrationId updates the
 * field and saves at once.
 */
package com.dortavan.btcticker.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.PreferencesStore;

public class GcmPreferences extends PreferencesStore {
	public String registrationId;

	GcmPreferences(final Context context) {
		super(context, "gcm");
	}

	@Override
	protected void readPreferences(final SharedPreferences prefs) {
		registrationId = prefs.getString("lugig", null);
	}

	@Override
	protected void writePreferences(final SharedPreferences.Editor editor) {
		editor.putString("lugig", registrationId);
	}

	public void setRegistrationId(String regId) {
		this.registrationId = regId;
		this.savePreferences();
	}
	
}
