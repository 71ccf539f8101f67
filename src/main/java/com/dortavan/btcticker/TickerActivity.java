/*
 * Main screen of the app. It swaps screen fragments in a single container and keeps a
 * current-price fragment in the footer. It switches the action bar between a market drop-down and
 * a titled screen with Up. The drop-down lists the fixed markets array, and the chosen position is
 * persisted as TickerApp.settings.selectedMarketIndex, which getSelectedMarketId and
 * onNavigationItemSelected read and write. Fragments report through onFragmentReady, which sets
 * the bar for their screen type, and they are found by their AlertScreen name used as tag. Between
 * onResume and onPause the activity is registered with ServiceLocator.
 */
package com.dortavan.btcticker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dortavan.btcticker.gcm.GcmRegistrar;
import com.dortavan.btcticker.gcm.RegistrationState;

import unnamed.AlertDetailFragment;
import unnamed.AlertListFragment;
import unnamed.AlertScreen;
import unnamed.BillingFragment;
import unnamed.BillingManager;
import unnamed.ComponentLog;
import unnamed.CurrentPriceFragment;
import unnamed.DeviceRegistrationFragment;
import unnamed.ErrorDialogFragment;
import unnamed.ErrorType;
import unnamed.FragmentListener;
import unnamed.HelpUsImproveDialog;
import unnamed.MarketChangeCallback;
import unnamed.MarketSpinnerAdapter;
import unnamed.RefreshCallback;
import unnamed.RegistrationCallback;
import unnamed.ScreenFragment;
import unnamed.ServiceLocator;
import unnamed.TermsAndConditionsDialog;
import unnamed.UndoBar;
import unnamed.UriCallback;
import unnamed.VoteForFeaturesFragment;

public class TickerActivity extends Activity
        implements ActionBar.OnNavigationListener, FragmentListener, ActivityHolder, RegistrationCallback, RefreshCallback {

    private static final ComponentLog logger = new ComponentLog(TickerActivity.class);

    /**
     * onPrepareOptionsMenu applies this flag to every menu item, and refreshOptions hides Up while
     * it is false.
     */
    private boolean menuEnabled = true;

    /**
     * Positions here are both the drop-down positions and the persisted selectedMarketIndex, so
     * inserting or reordering entries makes a saved index point at a different market.
     */
    private static Market[] markets = new Market[] {
            Market.bitstampUsdBtc, Market.btceUsdBtc,
            Market.krakenUsdXbt, Market.krakenEurXbt, Market.krakenLtcXbt, Market.krakenEurLtc, Market.krakenUsdLtc,
            Market.mtGoxUsdBtc
    };
    MarketSpinnerAdapter navigationAdapter;

    /**
     * Market requested by a show-market intent; it is consumed and cleared in onPostResume, and
     * null means no request is pending.
     */
    private Long pendingMarketId= null;

    public static Long getSelectedMarketId() {
        final int index = TickerApp.settings.selectedMarketIndex;
        // Returns null rather than throwing when the stored index is outside the array, for
        // example -1, or 8 with eight markets.
        return index >= 0 && index < markets.length ? markets[index].getMarketId() : null;
    }

    public static int indexOfMarket(long marketId)
    {
        for(int i=0;i<markets.length;i++) {
            if(markets[i].getMarketId()==marketId)
                return i;
        }
        // An id that is not in the array throws, with the id as the message; AppSettings also
        // calls this for its default index.
        throw new IllegalStateException("" + marketId);
    }

    @SuppressWarnings("null")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticker);

        BillingManager billing = TickerApp.instance.getBilling();
        // Billing is switched off up front when the manager reports no support.
        if (!billing.isSupported()) {
            billing.setEnabled(false);
        }

        navigationAdapter = new MarketSpinnerAdapter(TickerApp.instance, markets);

        // A launching show-market intent is handled the same way onNewIntent handles later ones.
        handleIntent(getIntent());
    }

    public void setMenuEnabled(boolean enabled) {
        // XOR is true only when the value changes, so the menu is invalidated only then: true then
        // false gives refresh=true, and false then false gives refresh=false. The Up state is
        // still updated on every call.
        boolean refresh = menuEnabled ^ enabled;
        menuEnabled = enabled;
        refreshOptions(enabled, refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates back through the fragment back stack
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                break;
            case R.id.action_purchase_subscribe:
                showFragment(AlertScreen.BILLING, null, true);
                break;
            case R.id.action_help_us_improve:
                HelpUsImproveDialog.showDialog(getFragmentManager());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean reuse = false;
        if ("com.dortavan.btcticker.action.show-market".equals(intent.getAction())) {
            // A missing extra yields -1; the value is resolved in onPostResume, where
            // indexOfMarket throws for any id not in the array.
            pendingMarketId = intent.getLongExtra("eMarketId", -1L);
            reuse = true;
        }
        if (reuse) {
            // The action and extra are cleared and the intent is stored with setIntent before it
            // is started again, so this branch does not fire a second time for the same intent.
            intent.setAction(null);
            intent.removeExtra("eMarketId");
            setIntent(intent);

            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the registration lasts only while the activity is
        // resumed.
        ServiceLocator.register(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getActionBar().setIcon(R.drawable.actionbar_ic_logo);

        FragmentManager fragmentManager = getFragmentManager();

        if (pendingMarketId != null) {
            // Resolved before the field is cleared; indexOfMarket throws for an unknown id.
            int index = indexOfMarket(pendingMarketId);

            pendingMarketId = null;
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Popping back to the first entry inclusively empties the whole back stack, so the
                // root screen returns before the market is switched.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // configureNavigation leaves the selection untouched when the bar is already in list
            // mode, so the setSelectedNavigationItem call below is what actually moves to the
            // requested market.
            configureNavigation(true, index, -1);
            getActionBar().setSelectedNavigationItem(index);
        }
        else {
            Fragment holder = fragmentManager.findFragmentById(R.id.container);
            // Only an empty container gets the default alert list, so a fragment already in the
            // container is kept.
            if (holder == null) {
                Long marketId = getSelectedMarketId();
                // No list is shown while the stored index is out of range.
                if (marketId != null) {
                    showFragment(AlertScreen.ALERT_LIST,
                        AlertListFragment.newArguments(marketId.longValue()),
                        false);
                }
            }
        }

        Fragment footerExisting = fragmentManager.findFragmentById(R.id.footer);
        // The footer price fragment is added once, tagged by its screen name, and is never put on
        // the back stack.
        if (footerExisting == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.footer, createFragment(AlertScreen.CURRENT_PRICE, null), AlertScreen.CURRENT_PRICE.name())
                    .commit();
        }
        // Runs on every post-resume, so a missing device registration is retried each time the
        // activity returns.
        ensureTermsAccepted();
    }

    private void ensureTermsAccepted() {
        // Device registration starts here only after the terms are acknowledged; the dialog branch
        // does not call registerDevice.
        if (!TickerApp.settings.termsAcknowledged) {
            TermsAndConditionsDialog.showDialog(getFragmentManager());
        }
        else {
            registerDevice();
        }
    }

    @Override
    protected void onPause() {
        ServiceLocator.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        GcmRegistrar.unregister(this);
        super.onDestroy();
    }

    private void refreshOptions(boolean enabled, boolean refresh) {
        if (refresh) {
            invalidateOptionsMenu();
        }
        // Up is turned off whenever the menu is disabled and turned on only when the menu is
        // enabled and the back stack is non-empty; enabled with an empty stack leaves Up as it
        // was.
        if (!enabled) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (enabled && hasBackStack()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean hasBackStack() {
        return getFragmentManager().getBackStackEntryCount() > 0;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    private ScreenFragment createFragment(AlertScreen screen, Bundle arguments) {
        ScreenFragment result = null;
        // Maps each screen type to a new fragment instance, which receives the given arguments
        // (possibly null).
        switch (screen) {
            case ALERT_LIST:
                result = new AlertListFragment();
                break;
            case BILLING:
                result = new BillingFragment();
                break;
            case VOTE_FOR_FEATURES:
                result = new VoteForFeaturesFragment();
                break;
            case DEVICE_REGISTRATION:
                result = new DeviceRegistrationFragment();
                break;
            case ALERT_DETAIL:
                result = new AlertDetailFragment();
                break;
            case CURRENT_PRICE:
                result = new CurrentPriceFragment();
                break;
            default:
                break;
        }
        result.setArguments(arguments);
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(menuEnabled);
        }
        return true;
    }

    @Override
    public void onFragmentReady(AlertScreen screenType, ScreenFragment screenFragment) {
        // The alert list restores the market drop-down at the stored index, the other full screens
        // switch to a title with Up, and the footer price fragment leaves the bar alone; any other
        // type throws.
        switch (screenType) {
            case ALERT_LIST:
                configureNavigation(true, TickerApp.settings.selectedMarketIndex, screenFragment.getTitleResId());
                break;
            case BILLING:
                configureNavigation(false, -1, screenFragment.getTitleResId());
                break;
            case VOTE_FOR_FEATURES:
                configureNavigation(false, -1, screenFragment.getTitleResId());
                break;
            case DEVICE_REGISTRATION:
                configureNavigation(false, -1, screenFragment.getTitleResId());
                break;
            case ALERT_DETAIL:
                configureNavigation(false, -1, screenFragment.getTitleResId());
                break;
            case CURRENT_PRICE:
                break;
            default:
                throw new RuntimeException("FixMe: unregistered fragment!");
        }
    }

    private void configureNavigation(boolean list, int selectedIndex, int titleId) {
        final ActionBar actionBar = getActionBar();

        // Entering list mode hides the title and Up and binds the adapter with this activity as
        // listener; if the bar is already in list mode nothing changes, including the selection.
        if (list && actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(navigationAdapter, this);
            if (actionBar.getSelectedNavigationIndex() != selectedIndex) {
                actionBar.setSelectedNavigationItem(selectedIndex);
            }
        }
        else if (!list) {
            // titleId is used only in this branch, so the -1 passed with list mode never reaches
            // setTitle.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(titleId);
        }
    }

    public void showFragment(AlertScreen screenType, Bundle arguments, boolean addToBackStack) {

        final FragmentManager fm = getFragmentManager();
        Fragment existing = fm.findFragmentByTag(screenType.name());
        // With null arguments an already added fragment of this type is kept as is; passing
        // arguments always replaces it, which is how choosing a market reloads the list.
        if (existing != null && existing.isAdded() && arguments == null) {
            return;
        }

        logger.debug("Activity creating new instance of " + screenType);
        ScreenFragment fragment = createFragment(screenType, arguments);
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag must equal the screen type's name, because this class looks fragments up by that
        // name.
        transaction.replace(R.id.container, fragment, fragment.getScreenType().name());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (addToBackStack) {
            // Billing from the menu adds a back stack entry; the alert list and registration
            // screens are shown without one.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is read as a ringtone picker result, and the picked URI goes to the
        // UriCallback that ServiceLocator returns; other codes are offered to billing.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                UriCallback callback = ServiceLocator.get(UriCallback.class, true);
                callback.handleUri(uri);
            }
        }
        else if (!TickerApp.instance.getBilling().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);

        // While the undo bar is visible, a touch outside its bounds grown by 50 pixels on each
        // side starts the alert list's undo timer. For example, a 300x80 bar at (100, 200) gives
        // the box (50, 150)-(450, 330), and a touch at (20, 180) falls outside. The touch is
        // dispatched first, so views still receive it.
        if (UndoBar.enabled) {
            try {
                final View undoBar = findViewById(R.id.undobar);
                if (undoBar != null && undoBar.getVisibility() == View.VISIBLE) {
                    final int[] loc = new int[2];
                    undoBar.getLocationOnScreen(loc);
                    int margin = 50;
                    final Rect rect = new Rect(loc[0] - margin, loc[1] - margin, loc[0] + undoBar.getWidth() + margin, loc[1] + undoBar.getHeight() + margin);
                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        Fragment fragment = findFragment(AlertScreen.ALERT_LIST);
                        if (fragment != null && fragment instanceof AlertListFragment) {
                            ((AlertListFragment) fragment).adapter.startUndoTimer();
                        }
                    }
                }
            }
            catch(Exception e) {
                //ignore
            }
        }

        return result;
    }

    private Fragment findFragment(AlertScreen screenType) {
        return findOrCreateFragment(screenType, false, null);
    }

    /**
     * With create false this is a pure lookup by tag; a fragment it creates is returned without
     * being added to any transaction.
     */
    private Fragment findOrCreateFragment(AlertScreen screenType, boolean create, Bundle arguments) {
        final FragmentManager fm = getFragmentManager();

        Fragment fragment = null;
        if (screenType != null) {
            fragment = fm.findFragmentByTag(screenType.name());
        }

        if (fragment == null && create) {
            fragment = createFragment(screenType, arguments);
        }

        return fragment;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The old index is read before saving so that a real change can be detected.
        int oldPosition = TickerApp.settings.selectedMarketIndex;

        TickerApp.settings.setSelectedMarketIndex(itemPosition);
        // Read after saving, since getSelectedMarketId reads the stored index.
        final long marketId = getSelectedMarketId();
        // Non-null arguments force a fresh list even when one is already shown.
        showFragment(AlertScreen.ALERT_LIST, AlertListFragment.newArguments(marketId), false);
        // Selecting the same market again reloads the list but does not notify
        // MarketChangeCallback.
        if (itemPosition != oldPosition) {
            MarketChangeCallback cb = ServiceLocator.get(MarketChangeCallback.class);
            cb.onMarketChanged();
        }
        return true;
    }

    @Override
    public void onRegistrationIdle() {
        // Once registration goes idle, the registration screen is replaced by the alert list for
        // the stored market, if its index is valid.
        final Long marketId = getSelectedMarketId();
        if (marketId != null) {
            showFragment(AlertScreen.ALERT_LIST, AlertListFragment.newArguments(marketId),false);
        }
    }

    @Override
    public void onRegistrationError(String message) {
        ErrorDialogFragment.showError(getFragmentManager(), ErrorType.DEVICE_REGISTRATION_FAILED, message);
    }

    @Override
    public void onRegistrationStep(RegistrationState stage) {
    }

    public static boolean checkConnectivity()
    {
        // Shows a short toast and returns false when no connected network is available.
        if (!UserIdentity.isNetworkAvailable()) {
            TickerApp.instance.showToastRes(R.string.err_cant_connect_to_gae_server,
                    Toast.LENGTH_SHORT);
            return false;
        }
        return true;

    }
    public void registerDevice() {
        // Does nothing while a registration is valid or still running, so repeated resumes do not
        // start parallel registrations.
        if (!GcmRegistrar.isRegistrationValid() && !GcmRegistrar.isRegistrationInProgress()) {
            // The registration screen is shown first and stays up behind an error dialog when
            // offline.
            showFragment(AlertScreen.DEVICE_REGISTRATION, null, false);

            if (UserIdentity.isNetworkAvailable()) {
                GcmRegistrar.register(this);
            }
            else {
                ErrorDialogFragment.showError(getFragmentManager(), ErrorType.NO_INTERNET_CONNECTION);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void refresh() {
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        // navigationAdapter is refreshed directly only on the main thread; calls from other
        // threads post a RefreshRunnable to the main handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            navigationAdapter.refresh();
        }
        else {
            TickerApp.mainHandler.post(new RefreshRunnable(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        notifyAdapterChanged();
    }
}
