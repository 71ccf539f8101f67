/*
 * Registration steps in the order the flow takes them; REGISTRATION_FINISHED is also the initial,
 * idle state.
 */
package com.dortavan.btcticker.gcm;

public enum RegistrationState {
	REGISTER_TO_GCM, REGISTER_TO_GAE, LOAD_EXISTING_ALERTS, REGISTRATION_FINISHED
}
