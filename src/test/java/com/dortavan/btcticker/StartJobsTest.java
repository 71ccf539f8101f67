/*
 * Drives the app's start-up paths under Robolectric: the terms dialog, push registration and its
 * merge of server alerts, registration errors with retry, the market drop-down, the price footer
 * and the vote screen. Each test sets up state through launch() or direct calls, acts by clicking
 * views or calling activity methods, then calls idle() so the main loop and every started service
 * run before the assertions. All tests share the class-wide server, and any price a test changes
 * is put back in a finally block.
 */
package com.dortavan.btcticker;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dortavan.btcticker.gcm.GcmIntentService;
import com.dortavan.btcticker.gcm.GcmRegistrar;
import com.dortavan.btcticker.gcm.RegistrationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import unnamed.Alert;
import unnamed.AlertRepository;
import unnamed.AlertScreen;
import unnamed.HitAlert;
import unnamed.NotificationStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends TickerTestSupport {

    @Test
    public void firstStartShowsTermsAndAcceptingStartsRegistration() {
        // With the terms not accepted, the terms dialog shows and no registration has started, so
        // the registration id is still null.
        TickerActivity activity = launch(false);
        AlertDialog terms = latestDialog();
        assertEquals(str(R.string.dlg_terms_and_conditions_title), shadowOf(terms).getTitle().toString());
        assertNull(GcmRegistrar.getRegistrationId());

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the whole chain the acceptance starts: main-loop work plus each service
        // intent it queues.
        idle();
        assertTrue(TickerApp.settings.termsAcknowledged);
        // A fresh AppSettings reads the stored values, showing the acceptance was saved and not
        // only held in memory.
        assertTrue(new AppSettings(TickerApp.instance).termsAcknowledged);
        // registration ran to its end: push id kept, alerts loaded, list back in place
        assertNotNull(GcmRegistrar.getRegistrationId());
        assertTrue(TickerApp.settings.alertsLoaded);
        assertListShown(activity, Market.bitstampUsdBtc);
    }

    @Test
    public void registrationMergeRules() {
        AlertRepository repo = TickerApp.instance.getRepository();
        repo.addAlert(Market.bitstampUsdBtc, hit(900L, Market.bitstampUsdBtc)); // local only, enabled
        for (String id : new String[] {"501", "502", "503", "-13"}) {
            Map<String, String> a = new HashMap<String, String>();
            a.put("type", "HIT");
            // 61000000 is 610 in the scaled price form, the same factor that turns 650.5 into
            // 65050000 in the alert tests.
            a.put("price", "61000000");
            a.put("marketId", "2");
            a.put("id", id);
            server.store("none", a);
        }
        TickerActivity activity = launch(true);

        // The merge disables the alert that exists only on the device.
        assertFalse(repo.findAlert(Market.bitstampUsdBtc, 900L).isEnabled());
        Alert sample = repo.findAlert(Market.bitstampUsdBtc, -13L);
        assertEquals(NotificationStyle.ALARM, sample.getNotificationStyle());
        assertFalse(sample.isEnabled());
        // Five alerts: the local one plus the four from the server, -13 included.
        assertEquals(5, repo.getAlerts(Market.bitstampUsdBtc).size());
        // three positive ids arrive enabled, no licence keeps two
        assertEquals(2, repo.countEnabled(Market.bitstampUsdBtc));
        assertEquals(str(R.string.toast_sample_alerts_created), ShadowToast.getTextOfLatestToast());
        assertListShown(activity, Market.bitstampUsdBtc);
    }

    @Test
    public void deviceRegistrationErrorsOfferRetry() {
        ConnectivityManager cm = (ConnectivityManager) TickerApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the registration stops with the no-internet dialog; the old
        // network info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        TickerActivity activity = launch(true);
        AlertDialog dialog = latestDialog();
        assertEquals(str(R.string.dlg_err_no_internet), shadowOf(dialog).getMessage().toString());
        // The registration fragment is still attached while the error dialog shows.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("DEVICE_REGISTRATION"));

        shadowOf(cm).setActiveNetworkInfo(network);
        System.setProperty("btcticker.server", "http://127.0.0.1:1");
        try {
            // retry with the alert server unreachable (ServerInvoker's own retries wait ~7 s)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } finally {
            // Restored whatever happens, since the server setting is process-wide and later tests
            // need the real address.
            System.setProperty("btcticker.server", server.url());
        }
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString()
                .startsWith(activity.getString(R.string.dlg_err_registration_failed, "")));
        assertEquals(str(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(str(R.string.btn_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The second retry runs with the network and server address restored, so registration
        // completes and the alert list returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertListShown(activity, Market.bitstampUsdBtc);
    }

    @Test
    public void marketChoiceShowsItsAlertsAndPrice() {
        TickerActivity activity = launch(true);
        // Added after launch; the drop-down rows below are built fresh with no recycled view, so
        // they count this alert.
        TickerApp.instance.getRepository().addAlert(Market.krakenEurXbt, hit(700L, Market.krakenEurXbt));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < activity.navigationAdapter.getCount(); i++) {
            View row = activity.navigationAdapter.getDropDownView(i, null, null);
            rows.append(text(row, R.id.text1)).append(' ').append(text(row, R.id.text2)).append(',');
        }
        assertEquals("USD/BTC BITSTAMP,USD/BTC BTC-E,USD/XBT KRAKEN,EUR/XBT KRAKEN,LTC/XBT KRAKEN,"
                + "EUR/LTC KRAKEN,USD/LTC KRAKEN,USD/BTC MTGOX,", rows.toString());
        // Index 3 is EUR/XBT KRAKEN, which now has one alert; BTC-E at index 1 has none and shows
        // an empty count.
        assertEquals("1", text(activity.navigationAdapter.getDropDownView(3, null, null), R.id.text3));
        assertEquals("", text(activity.navigationAdapter.getDropDownView(1, null, null), R.id.text3));

        // Selecting index 3 stores it in the settings, swaps the list to that market's alerts and
        // fetches its price, 450.25 being the server's XXBTZEUR value.
        activity.onNavigationItemSelected(3, 3);
        idle();
        assertListShown(activity, Market.krakenEurXbt);
        assertEquals(3, TickerApp.settings.selectedMarketIndex);
        assertEquals("450.25", text(activity, R.id.tv_curr_price));
        assertEquals("EUR/XBT", text(activity, R.id.tv_curr_price_unit));
    }

    @Test
    public void footerShowsPriceAndTapFetchesAgain() {
        TickerActivity activity = launch(true);
        assertEquals("612.35", text(activity, R.id.tv_curr_price));
        assertEquals("USD/BTC", text(activity, R.id.tv_curr_price_unit));
        assertTrue(text(activity, R.id.tv_curr_price_label).contains("Bitstamp"));
        // The footer is the CURRENT_PRICE fragment's view; tapping it asks for the price again.
        View footer = activity.getFragmentManager().findFragmentByTag("CURRENT_PRICE").getView();
        try {
            server.setPrice("bitstamp", "620.10");
            footer.performClick();
            idle();
            assertEquals("620.10", text(activity, R.id.tv_curr_price));

            // With no price for bitstamp the fetch fails: the footer falls back to the unknown
            // text and a toast names the market.
            server.setPrice("bitstamp", null);
            footer.performClick();
            idle();
            assertEquals(str(R.string.curr_price_unknown), text(activity, R.id.tv_curr_price));
            assertEquals(activity.getString(R.string.err_cant_connect_to_market, "Bitstamp"),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // The server's prices serve the whole class, so the original value is put back.
            server.setPrice("bitstamp", "612.35");
        }
    }

    @Test
    public void networkBackFetchesMissingPrice() {
        TickerActivity activity;
        // Launching while bitstamp has no price leaves the footer at the unknown text.
        server.setPrice("bitstamp", null);
        try {
            activity = launch(true);
            assertEquals(str(R.string.curr_price_unknown), text(activity, R.id.tv_curr_price));
        } finally {
            server.setPrice("bitstamp", "612.35");
        }
        // The price is back on the server; a connectivity broadcast alone makes the app fetch the
        // missing price.
        TickerApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("612.35", text(activity, R.id.tv_curr_price));
    }

    @Test
    public void pushClientErrorEndsRegistrationWithDialog() {
        // The terms are accepted and the activity is built without launch(), so no idle() runs yet
        // and the queued registration request can be taken off by hand.
        TickerApp.settings.acknowledgeTerms();
        controller = Robolectric.buildActivity(TickerActivity.class).setup();
        // the push client's answer to the registration request: an error instead of an id
        Intent request = shadowOf(TickerApp.instance).getNextStartedService();
        assertEquals(RegistrationState.REGISTER_TO_GCM, GcmRegistrar.state);
        // The answer reuses the request's component and carries an "error" extra in place of a
        // registration id.
        Intent error = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setComponent(request.getComponent()).putExtra("error", "SERVICE_NOT_AVAILABLE");
        Robolectric.buildIntentService(GcmIntentService.class, error).create().handleIntent();
        idle();

        assertEquals(RegistrationState.REGISTRATION_FINISHED, GcmRegistrar.state);
        // the dialog outlives a recreation of the activity
        controller.recreate();
        idle();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(TickerApp.instance.getString(R.string.dlg_err_registration_failed, "SERVICE_NOT_AVAILABLE"),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void voteForFeaturesScreenShowsTextAndTitle() {
        TickerActivity activity = launch(true);
        // Opens the vote screen with no arguments; its view is a single TextView.
        activity.showFragment(AlertScreen.VOTE_FOR_FEATURES, null, true);
        idle();
        Fragment vote = activity.getFragmentManager().findFragmentByTag("VOTE_FOR_FEATURES");
        assertEquals(str(R.string.vote_for_features_text), ((TextView) vote.getView()).getText().toString());
        assertEquals(str(R.string.menu_vote_for_features), activity.getActionBar().getTitle().toString());
    }

    /**
     * Builds a hit alert at 600 in the scaled form without adding it anywhere; callers add it to
     * the repository.
     */
    private static HitAlert hit(long id, Market market) {
        HitAlert a = new HitAlert();
        a.setId(id);
        a.setMarketId(market.getMarketId());
        a.setPrice(60000000L);
        return a;
    }

    /**
     * Checks that the fragment in the main container is the alert list and that its marketId
     * argument matches the given market.
     */
    private static void assertListShown(TickerActivity activity, Market market) {
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("ALERT_LIST", list.getTag());
        assertEquals(market.getMarketId(), list.getArguments().getLong("marketId"));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String str(int id) {
        return TickerApp.instance.getString(id);
    }

    private static String text(TickerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
