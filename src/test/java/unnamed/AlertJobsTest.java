/*
 * Exercises the alert editor and the alert list for the Bitstamp USD/BTC market. Each test seeds
 * alerts through hit(), which can put them both in the local repository and on the server under
 * the token "none", launches the app, then acts through menu items, spinners, row taps, switches
 * and synthetic swipes, calling idle() after each so that requests and screen changes finish.
 * Results are read back from three places: the repository via stored(), the server's records via
 * onServer(), and the app settings.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.TickerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The alert editor and the alert list. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest extends TickerTestSupport {
    private static final Market M = Market.bitstampUsdBtc;
    private TickerActivity act;

    /**
     * Builds an enabled or disabled hit alert, adds it to the local repository and, when onServer
     * is true, also stores a matching record on the server. Prices go through parsePrice, so "500"
     * becomes 50000000; market id 2 is the same number the server records use.
     */
    private static HitAlert hit(long id, String price, boolean enabled, boolean onServer) {
        HitAlert a = new HitAlert();
        a.setId(id);
        a.setMarketId(2L);
        a.setPrice(M.parsePrice(price));
        a.setEnabled(enabled);
        TickerApp.instance.getRepository().addAlert(M, a);
        if (onServer) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("type", "HIT");
            m.put("price", "" + a.getPrice());
            m.put("marketId", "2");
            m.put("id", "" + id);
            server.store("none", m);
        }
        return a;
    }

    /**
     * Finds the server record with this id by a linear scan; returns null when the server holds
     * none.
     */
    private static Map<String, String> onServer(long id) {
        for (Map<String, String> a : server.alerts("none")) {
            if (a.get("id").equals("" + id)) return a;
        }
        return null;
    }

    private static Alert stored(long id) {
        return TickerApp.instance.getRepository().findAlert(M, id);
    }

    private Fragment screen(String tag) {
        return act.getFragmentManager().findFragmentByTag(tag);
    }

    private AlertDetailFragment detail() {
        return (AlertDetailFragment) screen("ALERT_DETAIL");
    }

    private void menu(Fragment f, int id) {
        f.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private EditText price() {
        return (EditText) detail().getView().findViewById(R.id.price_text);
    }

    private Spinner spinner(int id) {
        return (Spinner) detail().getView().findViewById(id);
    }

    private void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        idle();
    }

    private ListView list() {
        return (ListView) screen("ALERT_LIST").getView().findViewById(android.R.id.list);
    }

    /**
     * ListView children cover only the visible rows, so the position is shifted by the first
     * visible one.
     */
    private View row(int position) {
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private void tapRow(int position) {
        ListView lv = list();
        // Passes the adapter's item id so the click reaches the list's item listener as a real tap
        // would.
        lv.performItemClick(row(position), position, lv.getItemIdAtPosition(position));
        idle();
    }

    private void switchRow(int position) {
        row(position).findViewById(R.id.btn_active).performClick();
        idle();
    }

    /** A finger drags the row sideways over 80% of the list's width, then the row slides out. */
    private void swipe(int position) {
        int[] loc = new int[2];
        View r = row(position);
        r.getLocationInWindow(loc);
        float y = loc[1] + r.getHeight() / 2f, w = list().getWidth();
        long t = SystemClock.uptimeMillis();
        float[] xs = {w * 0.1f, w * 0.2f, w * 0.9f, w * 0.9f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // All events share the gesture's start time t as their down time; each one gets the
            // current time as its event time.
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], loc[0] + xs[i], y, 0);
            act.dispatchTouchEvent(e);
            e.recycle();
            // Advances the clock 100 ms between events, running anything posted for that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A further 500 ms lets the slide-out run before idle() handles the delete it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    private View undoBar() {
        return screen("ALERT_LIST").getView().findViewById(R.id.undobar);
    }

    @Test
    public void newAlert() {
        // The editor takes its starting type, interval, direction and sound from these last-used
        // settings.
        TickerApp.settings.setLastSettings(AlertType.HIT.ordinal(), ChangeInterval.H12.ordinal(),
                ChangeDirection.UP.ordinal(), NotificationStyle.ALARM.ordinal());
        act = launch(true);
        menu(screen("ALERT_LIST"), R.id.action_new_alert);

        AlertEditor editor = detail().editor;
        assertEquals(AlertType.HIT, editor.getAlertType());
        assertEquals(ChangeInterval.H12, editor.getChangeInterval());
        assertEquals(ChangeDirection.UP, editor.getChangeDirection());
        assertEquals(NotificationStyle.ALARM.ordinal(), spinner(R.id.sound_type_spinner).getSelectedItemPosition());
        // 612 is the whole part of Bitstamp's 612.35 price from the server.
        assertEquals("612", price().getText().toString());

        price().setText("650.5");
        select(R.id.sound_type_spinner, NotificationStyle.SILENT.ordinal());
        // With the server unreachable the save fails: a toast shows, the editor stays open and
        // editable, nothing reaches the server, and the trial start day stays at -1.
        System.setProperty(IoUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            menu(detail(), R.id.action_save_alert);
        } finally {
            System.setProperty(IoUtils.SERVER_PROPERTY, server.url());
        }
        assertEquals(act.getString(R.string.alert_create_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(detail().isResumed());
        assertTrue(price().isEnabled());
        assertTrue(server.alerts("none").isEmpty());
        assertEquals(-1, TickerApp.settings.firstDayOfUse);

        menu(detail(), R.id.action_save_alert);
        assertTrue(TickerApp.settings.firstDayOfUse > 0); // the trial starts at the first request that succeeds
        List<Map<String, String>> sent = server.alerts("none");
        assertEquals(1, sent.size());
        // 650.5 is stored in scaled form, 65050000, both on the server and locally.
        assertEquals("65050000", sent.get(0).get("price"));
        HitAlert a = (HitAlert) stored(Long.parseLong(sent.get(0).get("id")));
        assertTrue(a.isEnabled());
        assertEquals(65050000L, a.getPrice());
        assertEquals(NotificationStyle.SILENT, a.getNotificationStyle());
        // A successful save closes the editor and writes the chosen values back as the new
        // last-used settings.
        assertNull(detail());
        assertTrue(screen("ALERT_LIST").isResumed());
        assertEquals(NotificationStyle.SILENT.ordinal(), TickerApp.settings.lastNotificationSoundOrdinal);
        assertEquals(ChangeInterval.H12.ordinal(), TickerApp.settings.lastIntervalOrdinal);
        assertEquals(ChangeDirection.UP.ordinal(), TickerApp.settings.lastDirectionOrdinal);
        assertEquals(AlertType.HIT.ordinal(), TickerApp.settings.lastAlertTypeIndex);
    }

    @Test
    public void editorValidation() {
        act = launch(true);
        menu(screen("ALERT_LIST"), R.id.action_new_alert);
        price().setText("123456"); // more than five whole digits: the input filter refuses it
        assertEquals("", price().getText().toString());
        // Each case pairs an input with the toast expected when saving it; 99999.99 passes the
        // five-digit filter yet is too large.
        String[][] cases = {
                {"", act.getString(R.string.validate_price_not_set)},
                {".", act.getString(R.string.validate_price_valid)},
                {"0", act.getString(R.string.validate_price_positive)},
                {"99999.99", act.getString(R.string.validate_price_too_large)}};
        for (String[] c : cases) {
            price().setText(c[0]);
            // The filter let each text through, so the toast that follows comes from validation at
            // save time.
            assertEquals(c[0], price().getText().toString());
            menu(detail(), R.id.action_save_alert);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(price().isEnabled());
        }
        assertTrue(server.alerts("none").isEmpty());
        assertTrue(TickerApp.instance.getRepository().getAlerts(M).isEmpty());
    }

    @Test
    public void licenceRuleInEditorAndSwitch() {
        // Two enabled alerts on the server and a disabled local one; the two enabled alerts
        // already reach the limit without a licence.
        hit(911, "500", true, true);
        hit(912, "600", true, true);
        hit(913, "700", false, false);
        act = launch(true);
        menu(screen("ALERT_LIST"), R.id.action_new_alert);
        price().setText("650");
        // The save still closes the editor, but the new alert is kept only locally and disabled,
        // so the server count stays at 2.
        menu(detail(), R.id.action_save_alert);
        assertNull(detail());
        assertEquals(2, server.alerts("none").size());
        List<?> local = TickerApp.instance.getRepository().getAlerts(M);
        assertEquals(4, local.size());
        // Index 3 is the new alert, appended after 911, 912 and 913.
        HitAlert added = (HitAlert) local.get(3);
        assertEquals(65000000L, added.getPrice());
        assertFalse(added.isEnabled());

        switchRow(3); // 913, disabled
        // Switching on a third alert brings up the trial dialog instead, and the alert stays off.
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.dlg_trial_msg), shadowOf(dlg).getMessage().toString());
        assertEquals(2, server.alerts("none").size());
        assertFalse(stored(913).isEnabled());
    }

    @Test
    public void editAlert() {
        hit(921, "500", true, true);
        hit(922, "600", false, false);
        act = launch(true);
        // Row positions start at 1, so row 1 is the first alert, 921.
        tapRow(1);
        assertEquals("500", price().getText().toString());
        price().setText("550");
        menu(detail(), R.id.action_save_alert);
        assertNull(detail());
        assertEquals("55000000", onServer(921).get("price"));
        assertEquals(55000000L, ((HitAlert) stored(921)).getPrice());

        tapRow(1);
        // Changing the type reuses the price field for the delta: 12 is saved as 1200000 under the
        // same server record, which is replaced rather than added.
        select(R.id.alert_type_spinner, AlertType.CHANGE.ordinal());
        price().setText("12");
        menu(detail(), R.id.action_save_alert);
        assertEquals("CHANGE", onServer(921).get("type"));
        assertEquals("1200000", onServer(921).get("delta"));
        assertEquals(1200000L, ((ChangeAlert) stored(921)).getDelta());
        assertEquals(1, server.alerts("none").size());

        tapRow(2); // 922, disabled: only stored locally, disabled
        price().setText("610");
        menu(detail(), R.id.action_save_alert);
        assertEquals(1, server.alerts("none").size());
        assertNull(onServer(922));
        assertEquals(61000000L, ((HitAlert) stored(922)).getPrice());
        assertFalse(stored(922).isEnabled());
        // The row shows the new price with two decimals.
        assertEquals("610.00", ((TextView) row(2).findViewById(R.id.tv_price_or_delta)).getText().toString());
        assertFalse(((android.widget.Switch) row(2).findViewById(R.id.btn_active)).isChecked());
        assertEquals(2, TickerApp.instance.getRepository().getAlerts(M).size());
    }

    @Test
    public void deleteFromEditor() throws Exception {
        hit(931, "500", true, true);
        hit(932, "600", true, true);
        act = launch(true);
        tapRow(1);
        // Deleting an alert that is on the server removes it there and locally.
        menu(detail(), R.id.action_delete_alert);
        assertNull(detail());
        assertNull(stored(931));
        assertNull(onServer(931));

        removeOnServer(932); // already gone on the server: it answers 410
        tapRow(1);
        menu(detail(), R.id.action_delete_alert);
        assertNull(detail());
        assertNull(stored(932));
        // A 410 answer counts as done: the alert goes locally and no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchInList() {
        hit(941, "500", true, true);
        act = launch(true);
        // Switching off removes the server record while the alert stays local and disabled.
        switchRow(1);
        assertFalse(stored(941).isEnabled());
        assertNull(onServer(941));

        switchRow(1);
        assertEquals(1, server.alerts("none").size());
        // Switching on sends the alert again and the server gives it a new id, which the single
        // local alert now carries.
        long id = Long.parseLong(server.alerts("none").get(0).get("id"));
        assertEquals("50000000", onServer(id).get("price"));
        assertTrue(stored(id).isEnabled());
        assertEquals(1, TickerApp.instance.getRepository().getAlerts(M).size());
        // no request pending: the menu's progress item is gone
        assertNull(shadowOf(act).getOptionsMenu().findItem(R.id.indeterminate_progress));
    }

    @Test
    public void swipeToDeleteWithUndo() {
        hit(951, "500", true, true);
        hit(952, "600", false, false);
        act = launch(true);
        for (int deleted = 1; deleted <= 2; deleted++) {
            // Row 1 each time: after the first swipe, 952 moves up into it. The undo bar counts
            // deletions across swipes.
            swipe(1);
            assertEquals(View.VISIBLE, undoBar().getVisibility());
            assertEquals(java.text.MessageFormat.format(act.getString(R.string.undo_msg_x_alerts_deleted), deleted),
                    ((TextView) undoBar().findViewById(R.id.undobar_message)).getText().toString());
        }
        assertNull(stored(951));
        assertNull(stored(952));
        assertNull(onServer(951));
        // Undo brings both alerts back, each disabled, and hides the bar.
        undoBar().findViewById(R.id.undobar_button).performClick();
        idle();
        assertFalse(stored(951).isEnabled());
        assertFalse(stored(952).isEnabled());
        assertEquals(View.GONE, undoBar().getVisibility());

        swipe(1);
        assertEquals(View.VISIBLE, undoBar().getVisibility());
        // Left alone, the bar hides once the undobar_hide_delay resource time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(act.getResources().getInteger(R.integer.undobar_hide_delay)));
        assertEquals(View.GONE, undoBar().getVisibility());

        swipe(1);
        assertEquals(View.VISIBLE, undoBar().getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch anywhere also hides the bar.
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, undoBar().getVisibility());
    }

    @Test
    public void soundAndRingtone() {
        act = launch(true);
        menu(screen("ALERT_LIST"), R.id.action_new_alert);
        select(R.id.sound_type_spinner, NotificationStyle.ALARM.ordinal());
        assertEquals(NotificationStyle.ALARM, detail().editor.getSoundType());

        detail().getView().findViewById(R.id.sound_type_ringtone).performClick();
        // The ringtone button starts the system picker for a result with request code 10.
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(10, picker.requestCode);
        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        controller.pause(); // the picker covers the app
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Resuming after the result mirrors coming back from the picker; the editor then holds the
        // picked URI, which is also saved as the alarm ringtone setting.
        controller.resume();
        idle();
        assertEquals(tone.toString(), detail().editor.getRingtoneUri());
        assertEquals(tone.toString(), TickerApp.settings.alarmRingtone);

        // The saved alert carries both the alarm style and the picked ringtone.
        menu(detail(), R.id.action_save_alert);
        long id = Long.parseLong(server.alerts("none").get(0).get("id"));
        assertEquals(NotificationStyle.ALARM, stored(id).getNotificationStyle());
        assertEquals(tone.toString(), stored(id).getRingtoneUri());
    }
}
