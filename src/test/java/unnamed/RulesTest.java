package unnamed;

import android.os.AsyncTask;
import android.text.InputFilter;
import android.widget.EditText;

import com.dortavan.btcticker.ActivityHolder;
import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.TickerTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TickerTestSupport {

    /**
     * Bitstamp shows two fraction digits and Kraken's LTC/XBT market three, which the format
     * checks below rely on.
     */
    private static final Market BITSTAMP = Market.bitstampUsdBtc, LTC_XBT = Market.krakenLtcXbt;

    /**
     * Builds a HitAlert from bare values; the tests use market id 2 for BITSTAMP and 4 for
     * LTC_XBT, as the grouping checks below show.
     */
    private static HitAlert hit(long id, long marketId, long price, boolean enabled) {
        HitAlert a = new HitAlert();
        a.setId(id);
        a.setMarketId(marketId);
        a.setPrice(price);
        a.setEnabled(enabled);
        return a;
    }

    /**
     * Returns the ids in list order, so the assertions check order as well as membership; every
     * element must be an Alert or the cast throws.
     */
    private static List<Long> ids(List<?> alerts) {
        List<Long> ids = new ArrayList<Long>();
        for (Object a : alerts) {
            ids.add(((Alert) a).getId());
        }
        return ids;
    }

    @Test
    public void priceFormatsAndParsing() {
        // 61235000 / 100000 = 612.35, shown with two fraction digits; with the flag false the next
        // line keeps the trailing zero.
        assertEquals("612.35", BITSTAMP.formatPrice(61235000L, false));
        assertEquals("612.30", BITSTAMP.formatPrice(61230000L, false));
        // With the flag true, trailing zeros are dropped (612.30 becomes 612.3), and the next line
        // adds a grouping comma.
        assertEquals("612.3", BITSTAMP.formatPrice(61230000L, true));
        assertEquals("1,234.5", BITSTAMP.formatPrice(123450000L, true));
        assertEquals("24.125", LTC_XBT.formatPrice(2412500L, false));
        assertEquals("24.100", LTC_XBT.formatPrice(2410000L, false));
        assertEquals("24.1", LTC_XBT.formatPrice(2410000L, true));
        // Long.MIN_VALUE marks an unknown price and formats as an empty string.
        assertEquals("", BITSTAMP.formatPrice(Long.MIN_VALUE, false));

        // The sign comes from the direction; ANY gives no sign unless the third argument is true,
        // which gives a plus-minus sign.
        assertEquals("+5.00", BITSTAMP.formatSigned(500000L, ChangeDirection.UP, false, false));
        assertEquals("-5.00", BITSTAMP.formatSigned(500000L, ChangeDirection.DOWN, false, false));
        assertEquals("5.00", BITSTAMP.formatSigned(500000L, ChangeDirection.ANY, false, false));
        assertEquals("\u00b15.00", BITSTAMP.formatSigned(500000L, ChangeDirection.ANY, true, false));

        // Parsing accepts grouping commas and scales back up: 1,234.56 times 100000 is 123456000.
        assertEquals(123456000L, BITSTAMP.parsePrice("1,234.56"));
        assertEquals(60005000L, BITSTAMP.parsePrice("600.05"));
        // Text that is not a number yields the unknown-price marker instead of throwing.
        assertEquals(Long.MIN_VALUE, BITSTAMP.parsePrice("abc"));
        // Rounding drops the fraction here: 612.35 becomes 612.00.
        assertEquals(61200000L, BITSTAMP.roundPrice(61235000L));

        assertEquals(Market.mtGoxUsdBtc, Market.forId(1));
        assertEquals(Market.btceUsdBtc, Market.forId(8));
        // Ids 1 and 8 are valid; the ids just outside them, 0 and 9, must throw
        // IllegalArgumentException.
        for (long id : new long[] {0, 9}) {
            try {
                Market.forId(id);
                fail("forId(" + id + ")");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static AlertRecord fetch(Market market) {
        // fetchPrice is called directly, so the fetch runs on the test thread without the
        // AsyncTask machinery.
        AlertRecord r = new PriceFetchTask().fetchPrice(market);
        assertEquals(market, r.market);
        return r;
    }

    @Test
    public void fetchersGiveServerPriceAndFailureLeavesUnknown() {
        // Expected values are the server's default prices times 100000; for example, btce's 605.10
        // gives 60510000.
        Object[][] cases = {{BITSTAMP, 61235000L}, {Market.btceUsdBtc, 60510000L},
                {LTC_XBT, 2412500L}, {Market.krakenUsdXbt, 61550000L}, {Market.mtGoxUsdBtc, 64000000L}};
        for (Object[] c : cases) {
            Market market = (Market) c[0];
            AlertRecord r = fetch(market);
            assertEquals(market.getDisplayName(), c[1], r.price);
            assertTrue(r.fetchedAt > 0);
        }
        server.setPrice("bitstamp", null);
        try {
            AlertRecord r = fetch(BITSTAMP);
            assertEquals(Long.MIN_VALUE, r.price);
            assertEquals(Long.MIN_VALUE, r.fetchedAt);
            // prices that pass the int range once scaled
            server.setPrice("bitstamp", "25000.35");
            server.setPrice("btce", "30000.10");
            server.setPrice("XXBTZUSD", "40000.05");
            server.setPrice("mtgox", "45000.00");
            // 25000.35 times 100000 is 2500035000, above Integer.MAX_VALUE of 2147483647.
            assertEquals(2500035000L, fetch(BITSTAMP).price);
            assertEquals(3000010000L, fetch(Market.btceUsdBtc).price);
            assertEquals(4000005000L, fetch(Market.krakenUsdXbt).price);
            // The mtgox ticker already sends an integer in units of 1/100000, so 45000.00 must
            // arrive as 4500000000 without rescaling.
            assertEquals(4500000000L, fetch(Market.mtGoxUsdBtc).price);
        } finally {
            // Restoring the defaults keeps the prices other tests expect, whether or not the
            // assertions above failed.
            server.setPrice("bitstamp", "612.35");
            server.setPrice("btce", "605.10");
            server.setPrice("XXBTZUSD", "615.50");
            server.setPrice("mtgox", "640.00");
        }
    }

    @Test
    public void alertJsonRoundTrip() throws Exception {
        HitAlert h = hit(7, 4, 2412500L, false);
        h.setNotificationStyle(NotificationStyle.ALARM);
        h.setRingtoneUri("content://tone/1");
        ChangeAlert c = new ChangeAlert();
        c.setId(8L);
        c.setMarketId(2L);
        c.setDelta(500000L);
        c.setDirection(ChangeDirection.DOWN);
        c.setInterval(ChangeInterval.H4);

        // The serialized string holds an "alerts" array; an entry of the unknown type OTHER is
        // appended to it before reading back.
        JSONObject json = new JSONObject(JsonAlertSerializer.INSTANCE.serialize(Arrays.asList(h, c)));
        json.getJSONArray("alerts").put(new JSONObject().put("type", "OTHER").put("id", 9));
        List<?> back = JsonAlertSerializer.INSTANCE.deserialize(json.toString());

        // The OTHER entry is skipped, leaving only the two known alerts in their original order.
        assertEquals(2, back.size());
        HitAlert h2 = (HitAlert) back.get(0);
        assertEquals(Arrays.asList(7L, 4L, NotificationStyle.ALARM, "content://tone/1",
                AlertState.DISABLED, 2412500L), Arrays.asList(h2.getId(), h2.getMarketId(),
                h2.getNotificationStyle(), h2.getRingtoneUri(), h2.getStatus(), h2.getPrice()));
        ChangeAlert c2 = (ChangeAlert) back.get(1);
        // The change alert was never given a style, ringtone or enabled flag, and comes back as
        // NOTIFICATION, null and ENABLED.
        assertEquals(Arrays.asList(8L, 2L, NotificationStyle.NOTIFICATION, null, AlertState.ENABLED,
                500000L, ChangeDirection.DOWN, ChangeInterval.H4), Arrays.asList(c2.getId(),
                c2.getMarketId(), c2.getNotificationStyle(), c2.getRingtoneUri(), c2.getStatus(), c2.getDelta(),
                c2.getDirection(), c2.getInterval()));
    }

    @Test
    public void repositoryAddReplaceRemoveStoreAndGrouping() {
        AlertRepository repo = TickerApp.instance.getRepository();
        repo.addAlert(BITSTAMP, hit(1, 2, 100, true));
        repo.addAlert(BITSTAMP, hit(2, 2, 200, true));

        // Replacing id 1 returns the new alert and keeps its slot, which is why the list reads 3
        // then 2; an unknown id gives null and changes nothing.
        assertEquals(3L, (long) repo.replaceAlert(BITSTAMP, hit(3, 2, 300, true), 1).getId());
        assertNull(repo.replaceAlert(BITSTAMP, hit(4, 2, 400, true), 99));
        assertEquals(Arrays.asList(3L, 2L), ids(repo.getAlerts(BITSTAMP)));

        // removeAlert returns the market's remaining alerts, or null when the id is unknown.
        assertEquals(Arrays.asList(3L), ids(repo.removeAlert(BITSTAMP, 2)));
        assertNull(repo.removeAlert(BITSTAMP, 99));
        assertEquals(Arrays.asList(3L), ids(repo.getAlerts(BITSTAMP)));

        // storeAlert updates id 3 in place with price 350 and appends id 5, which was not yet
        // present.
        repo.storeAlert(BITSTAMP, hit(3, 2, 350, true));
        repo.storeAlert(BITSTAMP, hit(5, 2, 500, false));
        assertEquals(Arrays.asList(3L, 5L), ids(repo.getAlerts(BITSTAMP)));
        assertEquals(350L, ((HitAlert) repo.findAlert(BITSTAMP, 3)).getPrice());
        // Only enabled alerts count: 3 is enabled, 5 is not, so the count is 1.
        assertEquals(1, repo.countEnabled(BITSTAMP));

        // The market of each alert is its timestamp field.
        repo.setAllAlerts(Arrays.asList(hit(10, 4, 100, true), hit(11, 2, 100, true),
                hit(12, 4, 100, false)));
        // setAllAlerts regroups by marketId, keeping input order: ids 10 and 12 with market 4 land
        // under LTC_XBT, and id 11 with market 2 under BITSTAMP; a market without alerts gives an
        // empty list.
        assertEquals(Arrays.asList(10L, 12L), ids(repo.getAlerts(LTC_XBT)));
        assertEquals(Arrays.asList(11L), ids(repo.getAlerts(BITSTAMP)));
        assertTrue(repo.getAlerts(Market.mtGoxUsdBtc).isEmpty());
        assertEquals(1, repo.countEnabled(LTC_XBT));
    }

    @Test
    public void priceInputFilterAsTheEditorUsesIt() {
        EditText price = new EditText(TickerApp.instance);
        // The filter allows five whole digits and Bitstamp's two fraction digits.
        price.setFilters(new InputFilter[] {new PriceInputFilter(5, BITSTAMP.getFractionDigits())});
        price.setText(BITSTAMP.formatPrice(123450000L, true));
        assertEquals("1,234.5", price.getText().toString());

        price.setText("");
        // Appending one character at a time feeds each keystroke through the filter, as typing
        // would.
        for (char c : "99999.99".toCharArray()) {
            price.append(String.valueOf(c));
        }
        assertEquals("99999.99", price.getText().toString());
        price.append("9"); // a third fraction digit
        assertEquals("99999.99", price.getText().toString());

        price.setText("99999");
        price.append("9"); // a sixth whole digit
        assertEquals("99999", price.getText().toString());
        // A letter and a second decimal point are both refused, and the whole ".1." append is
        // dropped, not just its bad part.
        price.append("x");
        price.append(".1.");
        assertEquals("99999", price.getText().toString());
        // Invalid text is refused whole, leaving the field empty rather than keeping the 1 and 5.
        price.setText("1e5");
        assertEquals("", price.getText().toString());
    }

    // Started as AlertListAdapter starts it (no params).
    private static void request(AlertRequestType type, Alert alert, AlertType oldType) {
        // The checks after each call rely on idle() having let the task and its callbacks finish.
        new AlertRequestTask(type, alert, oldType, AlertScreen.ALERT_LIST)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idle();
    }

    /**
     * Returns a copy of the alert stored under token "none" with the given id, or null when the
     * server has none.
     */
    private static Map<String, String> onServer(long id) {
        for (Map<String, String> a : server.alerts("none")) {
            if (a.get("id").equals(Long.toString(id))) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void createUpdateDeleteRequestsReachTheServer() {
        AlertRepository repo = TickerApp.instance.getRepository();
        // The alert starts disabled with a placeholder id of -5; the create request must replace
        // the id with the server's and enable it.
        HitAlert created = hit(-5, 2, 61200000L, false);
        repo.addAlert(BITSTAMP, created);
        request(AlertRequestType.CREATE_ALERT, created, null);
        long id = created.getId();
        // The server keeps only type, marketId, price and id for a hit alert, so the map holds
        // exactly those.
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("id", Long.toString(id));
        expected.put("type", "HIT");
        expected.put("price", "61200000");
        expected.put("marketId", "2");
        assertEquals(expected, onServer(id));
        assertEquals(Arrays.asList(id), ids(repo.getAlerts(BITSTAMP)));
        assertTrue(repo.findAlert(BITSTAMP, id).isEnabled());

        Map<String, String> change = new HashMap<String, String>();
        change.put("type", "CHANGE");
        change.put("delta", "500000");
        change.put("direction", "UP");
        change.put("interval", "H1");
        change.put("marketId", "2");
        // A change alert is stored on the server directly, then updated as a hit alert with its
        // old type given as CHANGE.
        long changeId = server.store("none", change);
        request(AlertRequestType.UPDATE_ALERT, hit(changeId, 2, 60000000L, true), AlertType.CHANGE);
        expected.put("id", Long.toString(changeId));
        expected.put("price", "60000000");
        // The server now holds a hit alert under the same id, with the new price and no change
        // fields.
        assertEquals(expected, onServer(changeId));

        final List<Boolean> results = new ArrayList<Boolean>();
        // Collects the ok flag of every request result; the other callbacks do nothing.
        PurchaseCallback outcome = new PurchaseCallback() {
            public void onRequestStarted(AlertHolder value) {
            }

            public void onRequestResult(AlertRequestType t, Alert a, long id, AlertScreen s, boolean ok) {
                results.add(ok);
            }

            public void onRequestFinished(AlertHolder value) {
            }
        };
        // Registered through ServiceLocator so that the delete requests report their outcome to
        // it.
        ServiceLocator.register(outcome);
        request(AlertRequestType.DELETE_ALERT, created, null);
        assertNull(onServer(id));
        request(AlertRequestType.DELETE_ALERT, created, null); // 410 now: counts as done
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void serviceLocatorDeliversToAllInOrder() {
        final List<String> calls = new ArrayList<String>();
        RefreshCallback first = () -> calls.add("first");
        RefreshCallback second = () -> calls.add("second");
        ServiceLocator.register(first);
        ServiceLocator.register(second);
        // get returns one dispatcher that calls every registered implementation in registration
        // order.
        ServiceLocator.get(RefreshCallback.class).refresh();
        assertEquals(Arrays.asList("first", "second"), calls);

        ServiceLocator.unregister(first);
        ServiceLocator.get(RefreshCallback.class, true).refresh();
        assertEquals(Arrays.asList("first", "second", "second"), calls);

        ServiceLocator.unregister(second);
        ServiceLocator.get(RefreshCallback.class, true).refresh(); // kept for the next one to register
        ServiceLocator.get(RefreshCallback.class).refresh(); // not kept
        RefreshCallback third = () -> calls.add("third");
        // The kept refresh reaches third once, on its first registration; registering the same
        // object again adds no call.
        ServiceLocator.register(third);
        ServiceLocator.register(third);
        assertEquals(Arrays.asList("first", "second", "second", "third"), calls);
        // These three checks expect calls on types with no implementation registered here to
        // return their defaults: false, 0 and null.
        assertFalse(ServiceLocator.get(LoadingStateSource.class).isLoading());
        assertEquals(0, ServiceLocator.get(Comparable.class).compareTo("x"));
        assertNull(ServiceLocator.get(ActivityHolder.class).getActivity());
    }
}
