/*
 * Receives GCM callbacks and forwards each one to the registration or notification code. A new
 * registration ID goes to GcmRegistrar.handleRegistrationId, which decides whether to update the
 * server or load alerts. Incoming messages and deleted-message counts go to NotificationUtil. A
 * registration error resets GcmRegistrar.state to finished before telling the
 * RegistrationCallback, so isRegistrationInProgress turns false.
 */
package com.dortavan.btcticker.gcm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.dortavan.btcticker.TickerApp;

import unnamed.ComponentLog;
import unnamed.Preconditions;
import unnamed.RegistrationCallback;
import unnamed.ServiceLocator;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GcmIntentService extends GCMBaseIntentService {
    private static final ComponentLog logger = new ComponentLog("GcmIntentService");

    public GcmIntentService() {
		// Same sender ID string that GcmRegistrar.registerWithGcm passes when registering.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
    protected void onRegistered(Context context, String registrationId) {
		GcmRegistrar.handleRegistrationId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Toast.makeText(TickerApp.instance, 
    			"Device unregistered from GCM ????", 
    			Toast.LENGTH_LONG).show();
        Preconditions.fail("Device unexpectedly unregistered from GCM! Why?!");
    }

    @Override
    protected void onMessage(Context context, Intent alertIntent) {
    	NotificationUtil.handleAlertMessage(alertIntent.getExtras());
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        NotificationUtil.notifyMessagesDeleted(total);
    }

    @Override
    public void onError(Context context, String errorId) {
        logger.error("GCM registration error: " + errorId);
        GcmRegistrar.state = RegistrationState.REGISTRATION_FINISHED;
        ServiceLocator.get(RegistrationCallback.class).onRegistrationError(errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Delegates to the base class, keeping its default retry decision.
        return super.onRecoverableError(context, errorId);
    }
}
