/*
 * Stand-in for the push-messaging client library (not served by any registry): registration.
 * Registering keeps a generated id and hands it to the app's push service as a registration
 * intent, as the real push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GCMRegistrar {

    private static final String PREFS = "gcm_client";

    /** The registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    /** Registers for the given senders and delivers the new id to the app's service. */
    public static void register(Context context, String... senderIds) {
        // Makes and saves the id locally at once; the library instead asks the push service and
        // saves the id returned later.
        String id = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", id).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + a.a);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id);
        context.startService(intent);
    }

    /** End of use by an activity; the stand-in holds nothing to release. */
    public static void onDestroy(Context context) {
    }
}
