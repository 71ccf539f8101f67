/*
 * Stand-in for the push-messaging client library (not served by any registry): the base of the
 * app's push service. It dispatches registration and message intents to the callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /** registered */
    protected abstract void c(Context context, String registrationId);

    /** unregistered */
    protected abstract void d(Context context, String registrationId);

    /** message */
    protected abstract void a(Context context, Intent intent);

    /** deleted messages */
    protected abstract void a(Context context, int total);

    /** error */
    public abstract void b(Context context, String errorId);

    /** recoverable error; true lets the client retry */
    protected boolean a(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_ERROR)) {
                b(context, intent.getStringExtra(EXTRA_ERROR));
            } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                d(context, intent.getStringExtra(EXTRA_UNREGISTERED));
            } else {
                c(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                a(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                a(context, intent);
            }
        }
    }
}
