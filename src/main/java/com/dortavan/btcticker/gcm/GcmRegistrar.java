package com.dortavan.btcticker.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.UserIdentity;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.Alert;
import unnamed.AlertException;
import unnamed.AlertRepository;
import unnamed.ComponentLog;
import unnamed.NotificationStyle;
import unnamed.RegistrationCallback;
import unnamed.ServerInvoker;
import unnamed.ServiceLocator;

public class GcmRegistrar {
	public static final ComponentLog logger = new ComponentLog("GcmManager");
	static GcmPreferences preferences;
	static {
		// Assigned once when this class loads, before any registration call below runs.
		com.google.android.gcm.a.a = ".gcm.GcmIntentService";
	}
	static AsyncTask registerTask;
    /**
     * Starts finished, so nothing reports progress until registerWithGcm or a task changes it.
     */
    public static RegistrationState state = RegistrationState.REGISTRATION_FINISHED;

    /**
     * Must run before anything reads preferences; until then preferences is null.
     */
    public static void initialize(Context context) {
		preferences = new GcmPreferences(context);
	};

	/**
	 * check GCM registration status
	 */
	public static boolean isRegistrationValid() {
		// Valid needs an ID, a stored ID that is absent or equal, and alerts loaded and in sync.
		boolean result = false;
		String registrationId = getRegistrationId();
		if (registrationId != null) {
			String foundRegistrationId = preferences.registrationId;
			if (foundRegistrationId == null || foundRegistrationId.equals(registrationId)) {
				if (TickerApp.settings.alertsLoaded &&
						!TickerApp.settings.alertsOutOfSync) {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean isRegistrationInProgress() {
		return state != null &&
				state != RegistrationState.REGISTRATION_FINISHED;
	};

	public static String getRegistrationId() {
		String result = null;
		String registrationId = com.google.android.gcm.GCMRegistrar.getRegistrationId(TickerApp.instance);
		// An empty ID string is reported as null.
		if (registrationId.length() > 0) {
			result = registrationId;
		}
		return result;
	}
	
	public static void register(Activity activity) {
		String registrationId = com.google.android.gcm.GCMRegistrar.getRegistrationId(activity);
		if (registrationId.length() == 0) {
			registerWithGcm(activity);
		} else {
			handleRegistrationId(registrationId);
		}
	}
		
	static void registerWithGcm(final Activity activity) {
		state = RegistrationState.REGISTER_TO_GCM;
		// Callbacks always reach the main thread: directly when already on it, otherwise posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ServiceLocator.get(RegistrationCallback.class).onRegistrationStep(state);
		} else {
			TickerApp.mainHandler.post(new NotifyStateRunnable());
		}
		if (!UserIdentity.isBillingSupported()) {
			com.google.android.gcm.GCMRegistrar.register(activity, 
					"YOUR_GCM_SENDER_ID");
		} else {
			// With billing supported, handleRegistrationId is retried after 1000 ms instead.
			TickerApp.mainHandler.postDelayed(new RetryRegistrationRunnable(), 1000);
		}
	}
	
	static void handleRegistrationId(String registrationId) {
		String foundRegistrationId = preferences.registrationId;
		// Only a stored ID that differs goes to the server; an absent stored ID counts as
		// matching.
		if (foundRegistrationId != null && !foundRegistrationId.equals(registrationId)) {
			registerTask = new RegisterToGaeTask(registrationId);
			// The three null parameters are never read by either task.
			registerTask.execute(new Void[] { null, null, null });
		} else {
			if (!TickerApp.settings.alertsLoaded ||
					TickerApp.settings.alertsOutOfSync) {
				registerTask = new LoadAlertsTask();
				registerTask.execute(new Void[] { null, null, null });
			} else {
				state = RegistrationState.REGISTRATION_FINISHED;
				if (Looper.myLooper() == Looper.getMainLooper()) {
					ServiceLocator.get(RegistrationCallback.class).onRegistrationIdle();
				} else {
					TickerApp.mainHandler.post(new NotifyRegistrationFinishedRunnable());
				}
			}
		}
	}

	static void loadExistingAlerts() {
		if (!TickerApp.settings.alertsLoaded ||
				TickerApp.settings.alertsOutOfSync) {
			state = RegistrationState.LOAD_EXISTING_ALERTS;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ServiceLocator.get(RegistrationCallback.class).onRegistrationStep(state);
			} else {
				TickerApp.mainHandler.post(new NotifyLoadingAlertsRunnable());
			}
			try {
				List alerts = ServerInvoker.fetchAlerts();
				syncAlerts(alerts);
				// A failed fetch leaves both flags unchanged, so the next pass loads again.
				TickerApp.settings.markAlertsLoaded();
				TickerApp.settings.setAlertsOutOfSync(false);
				state = RegistrationState.REGISTRATION_FINISHED;
				if (Looper.myLooper() == Looper.getMainLooper()) {
					ServiceLocator.get(RegistrationCallback.class).onRegistrationIdle();
				} else {
					TickerApp.mainHandler.post(new NotifyAlertsLoadedRunnable());
				}
			} catch (AlertException e) {
				state = RegistrationState.REGISTRATION_FINISHED;
				if (Looper.myLooper() == Looper.getMainLooper()) {
					ServiceLocator.get(RegistrationCallback.class).onRegistrationError(e.getMessage());
				} else {
					TickerApp.mainHandler.post(new NotifyLoadAlertsErrorRunnable(e));
				}
			}
		} else {
			state = RegistrationState.REGISTRATION_FINISHED;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ServiceLocator.get(RegistrationCallback.class).onRegistrationIdle();
			} else {
				TickerApp.mainHandler.post(new NotifyAlreadyRegisteredRunnable());
			}
		}
	}

	/*
	 * synchronyze alerts from GAE server to local DB
	 * disable all alerts missing in the GAE server alert list
	 * return true if any local alert was modified, false otherwise
	 */
	public static boolean syncAlerts(List serverAlerts) {
		boolean modified = false;
		boolean demoAlerts = false;
		TickerApp app = TickerApp.instance;
		AlertRepository repo = app.getRepository();
		List<Alert> dbAlerts = repo.getAllAlerts();
		List<Alert> newAlerts = new LinkedList<Alert>();
		//check unavailable alerts, those that are locally available but not present in the server list
		for (Alert da : dbAlerts) {
			// Alerts match by id; local alerts absent on the server are disabled but kept.
			if (findAlertById(da.getId(), serverAlerts) == null) {
				//not found in the server list, so make alert disabled
				//modified only if was enabled beforehand
				modified |= (da.isEnabled());
				da.setEnabled(false);
			}
			//re-add to compensate for any changes
			newAlerts.add(da);
		}
		//now check new alerts that are not in db yet
		for (Alert na : (List<Alert>) serverAlerts) {
			// Matching against newAlerts keeps local state for alerts already in the database.
			if (findAlertById(na.getId(), newAlerts) == null) {
				long alertId = na.getId();
				// Only positive ids start enabled.
				na.setEnabled(alertId > 0);
				if (alertId == -13) {
					//super demo alert
					na.setNotificationStyle(NotificationStyle.ALARM);
					demoAlerts = true;
				} else {
					na.setNotificationStyle(NotificationStyle.NOTIFICATION);
				}
				newAlerts.add(na);
				modified = true;
			}
		}
		//without the full version only the first two enabled alerts stay enabled
		if (modified) {
			// The cap runs only when something changed; an unmodified list is neither capped nor
			// saved.
			if (app.getBilling().getLicenseStatus().isActive() == false) {
				int numEnabled = 0;
				for (Alert da : newAlerts) {
					if (da.isEnabled()) {
						// List order decides: with four enabled alerts, the first two stay enabled
						// and the other two are disabled.
						if (numEnabled < 2) {
							numEnabled++;
						} else {
							da.setEnabled(false);
						}
					}
				}
			}
			repo.setAllAlerts(newAlerts);
		}
		if (demoAlerts) {
			TickerApp.instance.showToastRes(R.string.toast_sample_alerts_created, 
					Toast.LENGTH_LONG);
		}
		return modified;
	}

	private static Alert findAlertById(final Long alertId, Collection serverAlerts) {
		Alert result = null;
		for (Object alertObj : serverAlerts) {
			Alert serverAlert = (Alert) alertObj;
			// equals compares the boxed Long values; == would compare object identity.
			if (serverAlert.getId().equals(alertId)) {
				result = serverAlert;
				break;
			}
		}
		return result;
	}

	public static void unregister(Activity activity) {
		if (registerTask != null) {
			// cancel(true) may interrupt a running task; registerTask keeps its reference here.
			registerTask.cancel(true);
		}
		com.google.android.gcm.GCMRegistrar.onDestroy(activity);
	}
	
}
