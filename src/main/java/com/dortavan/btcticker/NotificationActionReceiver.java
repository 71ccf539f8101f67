/*
 * Builds and handles the broadcast behind a notification's action that turns a disabled price
 * alert back on. createPendingIntent packs the notification id, market id and alert id into an
 * explicit intent aimed at this receiver. onReceive unpacks them and looks the alert up in the app
 * repository. If the alert is not enabled, it starts an AlertRequestTask on the thread pool to
 * create it again. cancel removes a posted notification by tag and id.
 */
package com.dortavan.btcticker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Alert;
import unnamed.AlertRepository;
import unnamed.AlertRequestTask;
import unnamed.AlertRequestType;
import unnamed.ComponentLog;

public class NotificationActionReceiver extends BroadcastReceiver {

    private static final ComponentLog logger = new ComponentLog(NotificationActionReceiver.class);

    public static final String ACTION_NOTIFICATION_ACTION = "com.dortavan.btcticker.action.NOTIFICATION_ACTION";
    public static final String EXTRA_ACTION = "ac";
    public static final String EXTRA_NOTIFICATION_ID = "nid";
    public static final String EXTRA_MARKET_ID = "marketId";
    public static final String EXTRA_ALERT_ID = "alertId";

    public static final int ACTION_ACTIVATE_ALERT = 101;

    /**
     * Gives each PendingIntent its own request code. Android matches pending intents by action,
     * component and request code but not by extras, so with FLAG_UPDATE_CURRENT a shared code
     * would let a newer alert's extras overwrite an older notification's. Codes start at 1 and
     * restart with the process.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_ACTION.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key, which matches no action, so intents
                // without these extras fall through without effect.
                final int action = extras.getInt(EXTRA_ACTION);
                final int notificationId = extras.getInt(EXTRA_NOTIFICATION_ID);

                if (action == ACTION_ACTIVATE_ALERT) {
                    final long marketId = extras.getLong(EXTRA_MARKET_ID);
                    final long alertId = extras.getLong(EXTRA_ALERT_ID);

                    final AlertRepository repository = TickerApp.instance.getRepository();
                    try {
                        final Alert alert = repository.findAlert(Market.forId(marketId), alertId);

                        // An alert that is already enabled is left alone; otherwise the
                        // notification id travels with the alert into the task.
                        if (!alert.isEnabled()) {
                            final AlertRequestTask task = new AlertRequestTask(AlertRequestType.CREATE_ALERT, alert, null, null, notificationId);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    catch (Exception e) {
                        // Any failure in the lookup or in starting the task is logged and
                        // swallowed, so the broadcast still ends normally.
                        logger.errorWithThrowable("failed to re-enable alert", e);
                    }
                }
            }
        }
    }

    public static void cancel(String tag, int notificationId)
    {
        final Context appContext = TickerApp.instance;
        final NotificationManager nm = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id must both match those used when the notification was posted.
        nm.cancel(tag, notificationId);
    }

    public static PendingIntent createPendingIntent(int notificationId, long marketId, long alertId) {
        Intent intent = new Intent(ACTION_NOTIFICATION_ACTION);
        intent.setClass(TickerApp.instance, NotificationActionReceiver.class);
        intent.putExtra(EXTRA_ACTION, ACTION_ACTIVATE_ALERT);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MARKET_ID, marketId);
        intent.putExtra(EXTRA_ALERT_ID, alertId);

        return PendingIntent.getBroadcast(TickerApp.instance, requestCodes.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
