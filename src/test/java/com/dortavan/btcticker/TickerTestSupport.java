/*
 * Runs around every test in this order: startServer once per class, newProcess before each test,
 * the test's own launch() and idle() calls, endProcess after it, and stopServer when the class
 * ends. newProcess resets static caches through reflection and empties the server's alerts for the
 * token "none", because both the JVM statics and the server survive from one test to the next.
 */
package com.dortavan.btcticker;

import android.content.Intent;
import android.os.Looper;

import com.dortavan.btcticker.gcm.GcmIntentService;
import com.dortavan.btcticker.gcm.GcmRegistrar;
import com.dortavan.btcticker.gcm.RegistrationState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import unnamed.CurrentPriceFragment;
import unnamed.InMemoryAlertRegistry;
import unnamed.IoUtils;
import unnamed.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and the start: the stand-in server with a price for each market,
 * the server setting pointing at it, a fresh process state for each run, and a main loop that also
 * runs the services the app starts.
 */
public abstract class TickerTestSupport {

    protected static StandInServer server;
    protected ActivityController<TickerActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        Map<String, String> prices = new HashMap<String, String>();
        prices.put("bitstamp", "612.35");
        prices.put("btce", "605.10");
        prices.put("mtgox", "640.00");
        prices.put("XXBTZUSD", "615.50");
        prices.put("XXBTZEUR", "450.25");
        prices.put("XXBTXLTC", "24.125");
        prices.put("XLTCZEUR", "18.125");
        prices.put("XLTCZUSD", "25.375");
        // Prices are keyed by the names the app asks for: exchange names for Bitstamp, BTC-E and
        // MtGox, pair codes for the Kraken markets.
        server = StandInServer.start(0, prices);
        // The app reads the server address from this system property; tests that need a dead
        // server overwrite it and then set it back.
        System.setProperty(IoUtils.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(IoUtils.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Robolectric keeps static fields between tests; a new process would start without them.
     */
    @Before
    public void newProcess() throws Exception {
        ((Collection<?>) field(ServiceLocator.class, "listeners").get(null)).clear();
        ((Map<?, ?>) field(CurrentPriceFragment.class, "priceCache").get(null)).clear();
        field(CurrentPriceFragment.class, "lastPrice").set(null, null);
        field(CurrentPriceFragment.class, "lastFetchTime").set(null, 0L);
        field(InMemoryAlertRegistry.class, "instance").set(null, null);
        // Marks registration as finished so that no run left over from an earlier test counts as
        // in progress.
        GcmRegistrar.state = RegistrationState.REGISTRATION_FINISHED;
        // The server outlives each test; the registration merge must see only this test's alerts.
        for (Map<String, String> alert : server.alerts("none")) {
            removeOnServer(Long.parseLong(alert.get("id")));
        }
        // Background work runs at once, so each step can be checked after idle().
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void endProcess() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity ends before the next test; controller
            // is null when a test built no activity.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Removes the user's alert on the server through its alert_remove address.
     */
    protected static void removeOnServer(long id) throws Exception {
        // Opening the stream sends the GET request; closing it right away frees the connection, as
        // the answer body is not needed.
        new URL(server.url() + "/alert_remove?token=none&id=" + id).openStream().close();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Starts the app from its launcher activity, with the terms accepted unless told otherwise.
     */
    protected TickerActivity launch(boolean termsAccepted) {
        if (termsAccepted) {
            TickerApp.settings.acknowledgeTerms();
        }
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then lets the requests it starts finish.
        controller = Robolectric.buildActivity(TickerActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs the main loop and every service the app started until nothing is left to do.
     */
    protected static void idle() {
        Intent intent;
        do {
            // Each pass drains the main looper, then hands the next started service intent to
            // GcmIntentService. Handling it can post more main-loop work or start more services,
            // so the loop repeats until a pass finds no intent. Every intent is run by
            // GcmIntentService, whatever service it names.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(TickerApp.instance).getNextStartedService();
            if (intent != null) {
                Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
            }
        } while (intent != null);
    }
}
