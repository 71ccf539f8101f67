/*
 * Supplies the market spinner. The closed view shows a market's pair name and its exchange name in
 * upper case, and drop-down rows also show how many enabled alerts that market has. Counts are
 * computed by countAlerts from the app's alert repository and cached per market in countCache.
 * refresh() must run on the UI thread. Positions are indexes into the array given to the
 * constructor, and item ids equal positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class MarketSpinnerAdapter extends BaseAdapter {

    private List markets;
    private LayoutInflater inflater;
    /**
     * Holds the enabled-alert count per market. It is filled lazily by countAlerts and emptied
     * only by refresh(), so counts stay stale until refresh() is called after alerts change.
     */
    private ConcurrentHashMap countCache;

    @Override
    public Object getItem(int position) {
        return getMarket(position);
    }

    public MarketSpinnerAdapter(Context context, Market[] markets) {
        countCache = new ConcurrentHashMap();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Arrays.asList wraps the given array without copying it, so the adapter sees the same
        // fixed-size sequence.
        this.markets = Arrays.asList(markets);
    }

    @Override
    public int getCount() {
        return markets.size();
    }

    public Market getMarket(int position) {
        return (Market) markets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is, so every text field is set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.ab_spinner_item, parent, false);
        }
        Market m = getMarket(position);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(m.getPairName());
        TextView textView2 = (TextView) view.findViewById(R.id.text2);
        // Locale.US keeps the upper-casing the same whatever the device language is.
        textView2.setText(m.getExchangeName().toUpperCase(Locale.US));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.ab_spinner_dropdown_item, parent, false);
        }

        Market m = getMarket(position);

        // On a cache miss this reads the repository on the thread that is drawing the list.
        int alertCount = countAlerts(m);

        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(m.getPairName());

        TextView textView2 = (TextView) view.findViewById(R.id.text2);
        textView2.setText(m.getExchangeName().toUpperCase(Locale.US));

        TextView textView3 = (TextView) view.findViewById(R.id.text3);
        // Zero shows as empty text and three as "3". The field is set even when empty, so a
        // recycled row drops its previous count.
        textView3.setText((alertCount == 0) ? "" : (alertCount + ""));
        return view;
    }

    public void refresh() {
        // Android requires notifyDataSetChanged to run on the UI thread, so the check is made
        // before the cache is cleared.
        UiThreadCheck.assertOnUiThread();
        countCache.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts only alerts whose isEnabled() is true; for example, five alerts with two disabled
     * cache and return 3.
     */
    private Integer countAlerts(Market m) {
        Integer count = (Integer) countCache.get(m);
        if (count != null)
            return count;

        int c = 0;

        AlertRepository repo = TickerApp.instance.getRepository();

        List alerts = repo.getAlerts(m);
        for (Iterator j = alerts.iterator(); j.hasNext(); ) {
            Alert alert = (Alert) j.next();
            if (alert.isEnabled())
                c++;
        }

        countCache.put(m, c);
        return c;
    }

}
