/*
 * Robolectric tests of the activity's menus and of the push notification path. They drive the
 * licence screen after an alert is refused, the help dialog's three intents, notifications for hit
 * and change alerts, the deleted-messages resync, the re-enable action, and the tap that reopens
 * the alert list. Helpers store alerts locally and on the test server under user none, build push
 * intents with scaled prices and microsecond times, and run the push service in process.
 */
package com.dortavan.btcticker;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavan.btcticker.gcm.GcmIntentService;
import com.dortavan.btcticker.gcm.GcmRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Alert;
import unnamed.AlertRepository;
import unnamed.BillingFragment;
import unnamed.ChangeAlert;
import unnamed.ChangeDirection;
import unnamed.ChangeInterval;
import unnamed.HelpUsImproveDialog;
import unnamed.HitAlert;
import unnamed.IoUtils;
import unnamed.NotificationStyle;
import unnamed.PurchaseInfoDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndMenuJobsTest extends TickerTestSupport {

    private static final Market BITSTAMP = Market.bitstampUsdBtc;
    private AlertRepository repo;

    @Before
    public void repository() {
        // Read before each test so it refers to the current application's store.
        repo = TickerApp.instance.getRepository();
    }

    @Test
    public void licenceScreen() {
        // Two enabled alerts that are also on the server, and a third left disabled and local
        // only.
        hit(BITSTAMP, 11, true, true);
        hit(BITSTAMP, 12, true, true);
        hit(BITSTAMP, 13, false, false);
        TickerActivity a = launch(true);
        // Enabling the third alert from its switch is refused; the dialog leads to the licence screen.
        ListView list = (ListView) a.findViewById(android.R.id.list);
        list.getChildAt(3).findViewById(R.id.btn_active).performClick();
        idle();
        // Identified by its message text, dlg_trial_msg.
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dlg_trial_msg), shadowOf(trial).getMessage().toString());
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen(a, "BILLING") instanceof BillingFragment);
        // The refused alert stays disabled after the dialog.
        assertFalse(repo.findAlert(BITSTAMP, 13).isEnabled());
        // Home leads from the billing screen back to the alert list.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(screen(a, "ALERT_LIST").isVisible());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_purchase_subscribe));
        idle();
        BillingFragment f = (BillingFragment) screen(a, "BILLING");
        View v = f.getView();
        // The status must read trial expired here and again after the purchase button.
        String expired = a.getString(R.string.billing_status_trial_expired);
        assertEquals(expired, text(v, R.id.billing_status));
        // One price per product kind, taken from the loaded inventory.
        assertTrue(text(v, R.id.radio_unlimited_price).startsWith("USD 6.99"));
        assertTrue(text(v, R.id.radio_annually_price).startsWith("USD 5.00"));
        assertTrue(text(v, R.id.radio_monthly_price).startsWith("USD 1.00"));
        int[] rows = {R.id.radio_unlimited, R.id.radio_annually, R.id.radio_monthly};
        int[] buttons = {R.id.radio_unlimited_button, R.id.radio_annually_button, R.id.radio_monthly_button};
        // Each row click checks its own button and clears the other two, as a radio group would.
        for (int row : rows) {
            v.findViewById(row).performClick();
            for (int i = 0; i < rows.length; i++) {
                assertEquals(rows[i] == row, ((RadioButton) v.findViewById(buttons[i])).isChecked());
            }
        }
        // Starting a purchase leaves the licence status unchanged in this setup.
        v.findViewById(R.id.btn_purchase).performClick();
        idle();
        assertEquals(expired, text(v, R.id.billing_status));
        // The fragment handles refresh itself, returns true, and shows the same prices again.
        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        idle();
        assertTrue(text(v, R.id.radio_monthly_price).startsWith("USD 1.00"));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        idle();
        // The info item opens PurchaseInfoDialog under the tag purchaseInfoDlg.
        assertTrue(a.getFragmentManager().findFragmentByTag("purchaseInfoDlg") instanceof PurchaseInfoDialog);
        assertEquals(a.getString(R.string.dlg_billing_info_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void helpUsImprove() {
        TickerActivity a = launch(true);
        // Negative button: a chooser wrapping an ACTION_SEND mail with exactly one recipient.
        helpButton(a, DialogInterface.BUTTON_NEGATIVE);
        // getNextStartedActivity consumes started intents in order, so each check sees the intent
        // of the button just pressed.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        // Neutral button: an ACTION_VIEW of the app's store page.
        helpButton(a, DialogInterface.BUTTON_NEUTRAL);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dortavan.btcticker", store.getDataString());

        // Positive button: a chooser wrapping the spread_the_word_text share text.
        helpButton(a, DialogInterface.BUTTON_POSITIVE);
        chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.spread_the_word_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void alertPush() {
        HitAlert alarm = hit(BITSTAMP, 21, true, false);
        // ALARM style, saved back to the repository so the push handler reads it.
        alarm.setNotificationStyle(NotificationStyle.ALARM);
        repo.updateAlert(BITSTAMP, alarm);
        deliver(push(21));
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(TickerApp.instance.getString(R.string.notification_title, BITSTAMP.getDisplayName()),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text names the alert's target of 700.00, not the pushed current price.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("700.00 USD/BTC"));
        // Alarm style means the alarm sound, vibration and FLAG_INSISTENT, which repeats the sound
        // until the notification is handled.
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, n.sound);
        assertNotNull(n.vibrate);
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // A HIT alert is disabled once it fires.
        assertFalse(repo.findAlert(BITSTAMP, 21).isEnabled());
        // Now disabled, and then an alert the store does not know: neither posts anything.
        deliver(push(21));
        deliver(push(99));
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationTexts() {
        change(22);
        deliver(changePush(22));
        Notification n = notifications().get(0);
        String big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // (?s) lets the pattern span lines; the first line reads from-price @ HH:MM → to-price @
        // HH:MM.
        assertTrue(big, big.matches("(?s)612\\.35 @ \\d\\d:\\d\\d \u2192 617\\.35 @ \\d\\d:\\d\\d\n.*"));
        // +5 is changeTo 617.35 minus changeFrom 612.35, followed by the interval label.
        assertTrue(big, big.matches("(?s).*\\+5(\\.00)? USD/BTC in 1h.*"));
        // The default style brings the default sound, no vibration, no insistent flag, and a
        // single re-enable action.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        assertNull(n.vibrate);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertEquals(1, n.actions.length);
        assertEquals(TickerApp.instance.getString(R.string.notification_action_reenable), n.actions[0].title.toString());
    }

    @Test
    public void deletedMessagesPush() throws Exception {
        launch(true);
        // Launching the activity leaves a valid push registration.
        assertTrue(GcmRegistrar.isRegistrationValid());
        // Before the push, alert 41 exists only on the server.
        onServer(41, 2);
        deliverOffMainThread();
        // Handling deleted_messages pulls the server's alerts into the local store.
        assertTrue(repo.findAlert(BITSTAMP, 41).isEnabled());
        // The notice is posted with a null tag and id 2, and cites the 3 lost messages from
        // total_deleted.
        Notification notice = shadowOf(nm()).getNotification(null, 2);
        assertEquals(TickerApp.instance.getString(R.string.gcm_pending_msgs_deleted, 3),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(TickerApp.settings.alertsOutOfSync);

        // Port 1 on loopback makes the resync request fail; finally restores the test server for
        // later tests.
        System.setProperty(IoUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            deliverOffMainThread();
        } finally {
            System.setProperty(IoUtils.SERVER_PROPERTY, server.url());
        }
        // A failed resync marks the alerts out of sync and invalidates the registration.
        assertTrue(TickerApp.settings.alertsOutOfSync);
        assertFalse(GcmRegistrar.isRegistrationValid());
    }

    @Test
    public void reenableAction() {
        change(31);
        deliver(changePush(31));
        Notification n = notifications().get(0);
        // The action's saved intent is later handed straight to the receiver.
        Intent action = shadowOf(n.actions[0].actionIntent).getSavedIntent();

        System.setProperty(IoUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            new NotificationActionReceiver().onReceive(TickerApp.instance, action);
            idle();
        } finally {
            System.setProperty(IoUtils.SERVER_PROPERTY, server.url());
        }
        // Failure shows a toast and keeps the notification.
        assertEquals(TickerApp.instance.getString(R.string.alert_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notifications().size());

        new NotificationActionReceiver().onReceive(TickerApp.instance, action);
        idle();
        // On success the server holds exactly one alert for user none, a CHANGE, which is then
        // looked up locally by its server id.
        List<Map<String, String>> onServer = server.alerts("none");
        assertEquals(1, onServer.size());
        assertEquals("CHANGE", onServer.get(0).get("type"));
        Alert stored = repo.findAlert(BITSTAMP, Long.parseLong(onServer.get(0).get("id")));
        assertTrue(stored.isEnabled());
        // Success also removes the notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationTap() {
        hit(Market.btceUsdBtc, 51, true, true);
        TickerActivity a = launch(true);
        // Opening billing puts one entry on the back stack.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_purchase_subscribe));
        idle();
        assertEquals(1, a.getFragmentManager().getBackStackEntryCount());
        // The push names market 8 instead of the helper's 2, so the tap targets that market.
        deliver(push(51).putExtra("marketId", "8"));
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The platform pauses a resumed singleTop activity around onNewIntent.
        controller.pause().newIntent(tap).resume();
        idle();
        int index = TickerActivity.indexOfMarket(8);
        // The tap selects market 8 in the settings and the action bar, empties the back stack, and
        // shows that market's list.
        assertEquals(index, TickerApp.settings.selectedMarketIndex);
        assertEquals(index, a.getActionBar().getSelectedNavigationIndex());
        assertEquals(0, a.getFragmentManager().getBackStackEntryCount());
        Fragment list = screen(a, "ALERT_LIST");
        assertTrue(list.isVisible());
        assertEquals(8L, list.getArguments().getLong("marketId"));
    }

    /** A HIT alert of 700.00 stored locally and, when asked, on the server with the same id. */
    private HitAlert hit(Market market, long id, boolean enabled, boolean onServer) {
        HitAlert alert = new HitAlert();
        alert.setId(id);
        alert.setMarketId(market.getMarketId());
        // Prices are scaled by 100000: 70000000 is 700.00.
        alert.setPrice(70000000L);
        alert.setEnabled(enabled);
        repo.addAlert(market, alert);
        // The server gets a matching copy under the same id only when onServer is set.
        if (onServer) {
            onServer(id, market.getMarketId());
        }
        return alert;
    }

    /**
     * Every server alert is stored as a HIT at 70000000 under user none, whatever the local type.
     */
    private static void onServer(long id, long marketId) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("id", Long.toString(id));
        m.put("type", "HIT");
        m.put("price", "70000000");
        m.put("marketId", Long.toString(marketId));
        server.store("none", m);
    }

    /** A CHANGE alert: up by 5.00 within 1h on Bitstamp. */
    private void change(long id) {
        ChangeAlert alert = new ChangeAlert();
        alert.setId(id);
        alert.setMarketId(2L);
        alert.setDelta(500000L);
        alert.setDirection(ChangeDirection.UP);
        alert.setInterval(ChangeInterval.H1);
        repo.addAlert(BITSTAMP, alert);
    }

    private static Intent push(long alertId) {
        // time is in milliseconds, while currentPriceTime is now times 1000, in microseconds;
        // 61235000 is the 612.35 the notification shows.
        long now = System.currentTimeMillis();
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alertId", Long.toString(alertId)).putExtra("marketId", "2")
                .putExtra("time", Long.toString(now)).putExtra("currentPrice", "61235000")
                .putExtra("currentPriceTime", Long.toString(now * 1000));
    }

    /** Times in microseconds, as currentPriceTime. */
    private static Intent changePush(long alertId) {
        long now = System.currentTimeMillis() * 1000;
        // changeFromT is 3000000000 microseconds (50 minutes) before changeToT, inside the 1h
        // interval; 61735000 minus 61235000 is the 500000 delta.
        return push(alertId).putExtra("changeFrom", "61235000").putExtra("changeFromT", Long.toString(now - 3000000000L))
                .putExtra("changeTo", "61735000").putExtra("changeToT", Long.toString(now));
    }

    private static void deliver(Intent intent) {
        // Runs the service's handling on the calling thread, then idles so that posted work
        // completes.
        Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
        idle();
    }

    /** The deleted-messages handler refuses the UI thread; the platform runs it on the service's worker. */
    private static void deliverOffMainThread() throws Exception {
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3");
        // Created but not started; onHandleIntent is protected, so it is called through
        // reflection.
        final GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, intent).create().get();
        final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // A failure on the worker is captured in the array and checked after join, because an
        // assertion thrown on that thread would not fail the test.
        final Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        // join waits for the handler to finish before the assertions.
        t.join();
        assertNull(failure[0]);
        idle();
    }

    private static NotificationManager nm() {
        return (NotificationManager) TickerApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // Every notification currently posted, as the shadow records them.
        return shadowOf(nm()).getAllNotifications();
    }

    private static void helpButton(TickerActivity a, int which) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_help_us_improve));
        idle();
        // The menu item must show HelpUsImproveDialog under the tag hui-dlg, with the expected
        // title, before any button is pressed.
        assertTrue(a.getFragmentManager().findFragmentByTag("hui-dlg") instanceof HelpUsImproveDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.help_us_improve_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    private static Fragment screen(TickerActivity a, String tag) {
        // Screens are tagged with their AlertScreen name.
        return a.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
