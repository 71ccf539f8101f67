/*
 * Lets the user fill in a price-target (HIT) or price-change (CHANGE) alert for one market and
 * either sends it to the server or keeps it locally. onCreate picks the market and either loads
 * the stored alert or starts from market defaults. applyInputs reads the widgets into the editor
 * and refreshViews writes them back, so each type switch, save and pause goes through applyInputs
 * first. Saving validates, then runs an AlertRequestTask on the thread pool while the form is
 * locked. Requests in flight live in the app-wide pending-request set keyed by alert id, which
 * isRequestPending and onResume read to keep the form locked across recreation.
 */
package unnamed;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.gcm.NotificationUtil;

/**
 * Screen for creating or editing one alert of one market. Edits go into an AlertEditor, and server
 * requests report back through onRequestResult for the ALERT_DETAIL screen.
 */
public class AlertDetailFragment extends BaseTickerFragment implements UriCallback, PurchaseCallback {
   /**
    * Stored alert as loaded in onCreate, null for a new alert; the editor works on its own copies,
    * so saveAlert can read the enabled flag and type as they were before editing.
    */
   private Alert alert;
   private Market market;

   /**
    * Package-visible so the listener classes can switch type and sound on it.
    */
   AlertEditor editor;

   private Spinner alertTypeSpinner;

   /**
    * True when no alertId argument was given; it selects the title, the menu, whether last-used
    * settings are saved, and CREATE or UPDATE requests.
    */
   private boolean isNewAlert;
   private Spinner timeIntervalSpinner;
   private EditText priceText;
   private TextView priceLabel;

   private Spinner soundTypeSpinner;
   /**
    * Shown only for CHANGE; for HIT the replacement view takes its place.
    */
   private LinearLayout extraParamsRow;
   private View extraParamsReplacement;
   private Button ringtoneButton;
   private Spinner directionSpinner;

   /**
    * Reset to false in onCreateView; SoundTypeSelectListener ignores the first selection callback
    * after that and sets it to true.
    */
   boolean skipFirstSoundSelection;

    /**
     * The presence of alertId puts onCreate into edit mode.
     */
    public static Bundle createAlertArgs(long alertId, long marketId) {
       Bundle args=new Bundle();
       args.putLong("alertId",alertId);
       args.putLong("marketId",marketId);
      return args;
    }
    /**
     * Without alertId, getAlertId returns Alert.NO_VALUE and onCreate starts a new alert from
     * market defaults.
     */
    public static Bundle createMarketArgs(long marketId) {
       Bundle args=new Bundle();
       args.putLong("marketId",marketId);
      return args;
    }
   @Override
   public int getTitleResId() {
      return isNewAlert ? R.string.new_alert : R.string.alert_details;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      long marketId = getMarketId();
      market = Market.forId(marketId);
      long alertId = getAlertId();

      // requireNonNull stops here if the repository has no alert with this id for the market.
      if (alertId != Alert.NO_VALUE) {
         alert=TickerApp.instance.getRepository().findAlert(market,alertId);
         Preconditions.requireNonNull(alert);

         editor = AlertEditor.newForAlert(alert);
         isNewAlert = false;
      } else {
         // New alert: the editor loads last-used settings and the cached market price as defaults.
         editor = AlertEditor.newForMarket(marketId);
         isNewAlert = true;
      }

      setHasOptionsMenu(true);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   private long getAlertId() {
      Bundle args=getArguments();
      // Missing arguments or key give Alert.NO_VALUE, so for a new alert isRequestPending and
      // onResume query the pending requests with NO_VALUE.
      return args!=null&&args.containsKey("alertId") ? args.getLong("alertId") : Alert.NO_VALUE;
   }

   private long getMarketId() {
      Bundle args=getArguments();
      return args!=null&&args.containsKey("marketId") ? args.getLong("marketId") : Alert.NO_VALUE;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(isNewAlert?R.menu.new_alert_menu:R.menu.edit_alert_menu,menu);
      // The progress item comes from the inflated menu and is removed unless a request is pending.
      if(!isRequestPending()) {
         menu.removeItem(R.id.indeterminate_progress);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled=true;
      // While a request is pending, every item is swallowed and still reported as handled, so no
      // second save, delete or cancel can start.
      if(!isRequestPending()) {
         switch (item.getItemId()) {
            case R.id.action_delete_alert:
               deleteAlert(editor.getActiveAlert());
               break;

            case R.id.action_cancel:
               closeScreen(false);
               break;

            case R.id.action_save_alert:
               Alert editedAlert = editor.getActiveAlert();
               saveAlert(editedAlert);
               break;
            default:
               handled=super.onOptionsItemSelected(item);
               break;
         }
      }
      return handled;
   }

   /**
    * Returns a localized error for the active type, or null when the input may be saved. Checks
    * run in order: empty field, unparseable (Long.MIN_VALUE), not positive, too large.
    */
   private String validateInput() {
      switch (editor.getAlertType()) {
         case HIT: {
            long price = editor.getTargetPrice();
            // Emptiness is read from the field itself while the number comes from the editor, so
            // applyInputs must have run just before.
            if (priceText.getText().toString().trim().length() == 0) {
               return getString(R.string.validate_price_not_set);
            } else if (price == Long.MIN_VALUE) {
               return getString(R.string.validate_price_valid);
            } else if (price <= 0) {
               return getString(R.string.validate_price_positive);
            }
            // Limit is 99999.99 converted by market.fromUnits; the limit value itself is rejected
            // too.
            if(price>=market.fromUnits(99999.99f)) {
               return getString(R.string.validate_price_too_large);
            }
         }
         break;
         case CHANGE: {
            long diff = editor.getChangeAmount();
            if (priceText.getText().toString().trim().length() == 0) {
               return getString(R.string.validate_delta_not_set);
            } else if (diff == Long.MIN_VALUE) {
               return getString(R.string.validate_delta_valid);
            } else if (diff <= 0) {
               return getString(R.string.validate_delta_positive);
            }
            if(diff>=market.fromUnits(99999.99f)) {
               return getString(R.string.validate_delta_too_large);
            }
         }
         break;
         default:
            Preconditions.unreachable();
      }
      return null;
   }

   private void saveAlert(Alert editedAlert) {
      // The form is locked first; each exit below either unlocks it, leaves the screen, or leaves
      // it locked until onRequestResult.
      disableForm(false);

      // Pulls the field values into the editor before they are validated.
      applyInputs();

      String error=validateInput();
      if (error!= null) {
         TickerApp.instance.showToast(error,Toast.LENGTH_LONG);
         enableForm(false);
         return;
      }

      // Only a new alert records its choices as defaults for the next new alert, and this happens
      // before the server request, whatever its outcome.
      if (isNewAlert) {
         editor.save();
      }

      // otherwise the alert is only stored locally, disabled
      boolean enable = alert == null || alert.isEnabled();
      // Without an active license, once the repository reports two or more enabled alerts for this
      // market, the alert is kept disabled. Example: license inactive and countEnabled returns 2,
      // so enable becomes false and the else branch stores it locally.
      if (enable && !TickerApp.instance.getBilling().getLicenseStatus().isActive()
         && TickerApp.instance.getRepository().countEnabled(market) >= 2) {
         enable = false;
      }

      if (enable) {
         // When offline no request is sent; the form is unlocked and the edits stay only in the
         // editor.
         if (TickerActivity.checkConnectivity()) {
            AlertType oldType = alert != null && alert.getType() != editedAlert.getType() ?  alert.getType() : null;//previous type, when it changed

            // An existing, enabled alert is updated; a new alert, or an existing one that was
            // disabled, is created on the server.
            AlertRequestType rt = !(isNewAlert) && editedAlert.isEnabled() ? AlertRequestType.UPDATE_ALERT : AlertRequestType.CREATE_ALERT;
            AlertRequestTask createTask = new AlertRequestTask(rt, editedAlert, oldType, AlertScreen.ALERT_DETAIL);

            // The form stays locked until onRequestResult handles the outcome.
            createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         } else {
            enableForm(false);
         }
      } else {
         // closeScreen(true) for a new alert also schedules an update.
         editedAlert.setEnabled(false);
         TickerApp.instance.getRepository().storeAlert(market, editedAlert);
         closeScreen(isNewAlert);
      }
   }

   private void deleteAlert(Alert editedAlert) {
      // The local copy is removed before any server request, so it is gone even if the delete
      // request later fails.
      disableForm(false);
      //remove immediately
      TickerApp.instance.getRepository().removeAlert(market,editedAlert.getId());

      // Only enabled alerts need a server request. Its outcome closes the screen in
      // onRequestResult.
      if (editedAlert.isEnabled()) {
         // No old type is needed for a delete.
         AlertRequestTask deleteTask = new AlertRequestTask(AlertRequestType.DELETE_ALERT,editedAlert, null, AlertScreen.ALERT_DETAIL);
         deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
         //then it is OK...removed
         enableForm(false);
         closeScreen(false);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      // Builds the widgets and wires listeners that call back into this fragment, then fills them
      // from the editor.
      View contentView=inflater.inflate(R.layout.fragment_alert_detail,container,false);
      TextView text=(TextView)contentView.findViewById(R.id.alert_market_text);
      text.setText(market.getDisplayName());

      extraParamsRow=(LinearLayout)contentView.findViewById(R.id.ll_price_change_extra_params_row);
      extraParamsReplacement=contentView.findViewById(R.id.price_change_extra_params_row_replacement);

      directionSpinner=(Spinner)contentView.findViewById(R.id.sp_direction);
      setupSpinner(directionSpinner, R.array.direction_types);

      alertTypeSpinner = (Spinner) contentView.findViewById(R.id.alert_type_spinner);
      setupSpinner(alertTypeSpinner,R.array.alert_types);
      alertTypeSpinner.setOnItemSelectedListener(new AlertTypeSelectListener(this));

      timeIntervalSpinner=(Spinner)contentView.findViewById(R.id.time_interval_spinner);
      setupSpinner(timeIntervalSpinner, R.array.time_intervals);

      // Reset for each new view hierarchy, because setting up the spinner brings an initial
      // selection callback that must not change the sound.
      skipFirstSoundSelection=false;

      soundTypeSpinner=(Spinner)contentView.findViewById(R.id.sound_type_spinner);
      setupSpinner(soundTypeSpinner, R.array.sound_types);

      soundTypeSpinner.setOnItemSelectedListener(new SoundTypeSelectListener(this));

      ringtoneButton=(Button)contentView.findViewById(R.id.sound_type_ringtone);
      ringtoneButton.setOnClickListener(new RingtoneClickListener(this));

      priceText=(EditText)contentView.findViewById(R.id.price_text);
      // Typed input is filtered using the market's fraction digits.
      priceText.setFilters(new InputFilter[] {new PriceInputFilter(5,market.getFractionDigits())});
      priceLabel=(TextView)contentView.findViewById(R.id.price_label);

      // Runs last because it touches every widget assigned above.
      refreshViews();
      return contentView;
   }

   @Override
   public void onResume() {
      super.onResume();

      // Registered for request callbacks only while resumed; onPause unregisters.
      ServiceLocator.register(this);

      // With a request still in flight, the form stays locked and shows the alert being sent
      // instead of the stored one.
      if(isRequestPending()) {
         disableForm(false);
         long alertId=getAlertId();

         final Alert pendingAlert=TickerApp.instance.getPendingRequests().get(alertId);
         if(pendingAlert!=null) {
            editor.copyFrom(pendingAlert);
         }
      }
      refreshViews();
   }



   /**
    * Copies the field values into the editor for the active type only; the other type's values
    * stay as they were. Spinner positions are taken directly as enum ordinals.
    */
   final void applyInputs() {
      switch(editor.getAlertType()) {
         case HIT:
            editor.setTargetPrice(market.parsePrice(priceText.getText().toString()));
            break;
         case CHANGE:
            editor.setChangeAmount(market.parsePrice(priceText.getText().toString()));
            editor.setChangeInterval(ChangeInterval.fromOrdinal(timeIntervalSpinner.getSelectedItemPosition()));
            editor.setChangeDirection(ChangeDirection.fromOrdinal(directionSpinner.getSelectedItemPosition()));
            break;
         default:
            Preconditions.unreachable();
      }
   }

   /**
    * Items come from a string-array resource, and their positions are used as enum ordinals
    * elsewhere.
    */
   private void setupSpinner(Spinner spinner,int itemsRes) {
      ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getActivity(),
            itemsRes,R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
   }

   /**
    * Writes the editor's values to the widgets and shows the extra row only for CHANGE, so it must
    * follow any change to the editor's type.
    */
   final void refreshViews() {
      alertTypeSpinner.setSelection(editor.getAlertType().ordinal());

      String currencyCode=market.getCurrencyCode();
      switch(editor.getAlertType()) {
         case HIT:
            priceText.setText(market.formatPrice(editor.getTargetPrice(),true));
            priceLabel.setText(getString(R.string.dlg_alert_detail_hint_target,currencyCode));
            extraParamsRow.setVisibility(View.GONE);
            extraParamsReplacement.setVisibility(View.VISIBLE);
            break;
         case CHANGE:
            priceText.setText(market.formatPrice(editor.getChangeAmount(),true));
            priceLabel.setText(getString(R.string.dlg_alert_detail_hint_amount,currencyCode));
            timeIntervalSpinner.setSelection(editor.getChangeInterval().ordinal());
            directionSpinner.setSelection(editor.getChangeDirection().ordinal());
            extraParamsReplacement.setVisibility(View.GONE);
            extraParamsRow.setVisibility(View.VISIBLE);
            break;
         default:
            Preconditions.unreachable();
            break;
      }
      soundTypeSpinner.setSelection(editor.getSoundType().ordinal());
      refreshRingtoneLabel();
   }

   /**
    * Text comes from NotificationUtil for the current sound type and ringtone URI.
    */
   final void refreshRingtoneLabel() {
      ringtoneButton.setText(NotificationUtil.getSoundTitle(editor.getSoundType(),editor.getRingtoneUri()));
   }

   private void enableForm(boolean cancelable) {
      setFormEnabled(true,cancelable);
   }
   private void disableForm(boolean cancelable) {
      setFormEnabled(false,cancelable);
   }

   /**
    * Locks or unlocks the inputs together with the activity's menu.
    */
   private void setFormEnabled(boolean enabled,boolean cancelable) {
      alertTypeSpinner.setEnabled(enabled);
      priceText.setEnabled(enabled);
      timeIntervalSpinner.setEnabled(enabled);
      soundTypeSpinner.setEnabled(enabled);
      ringtoneButton.setEnabled(enabled);
      ((TickerActivity)getActivity()).setMenuEnabled(enabled);
   }

   /**
    * True while a request for this alert id is pending.
    */
   private boolean isRequestPending() {
      return TickerApp.instance.getPendingRequests().contains(getAlertId());
   }

   /**
    * The activity menu is turned back on before leaving, because disableForm turned it off; then
    * this fragment is popped off the back stack.
    */
   private void closeScreen(boolean newAlertCreated) {
      TickerActivity activity=(TickerActivity)getActivity();
      activity.setMenuEnabled(true);
      if (newAlertCreated) {
         // Only after a new alert was created.
         UpdateScheduler.schedule(1000);
      }
      activity.getFragmentManager().popBackStack();
   }

   @Override
   public void onPause() {
      super.onPause();

      // onResume's refreshViews writes the editor back into the fields, so without this step the
      // typed text would be replaced.
      applyInputs();
      ServiceLocator.unregister(this);
   }

   /**
    * Opens the system ringtone picker for the current sound type, with the default entry shown and
    * silent hidden.
    */
   final void pickRingtone() {
      Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
      intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
      switch (editor.getSoundType()) {
         case NOTIFICATION:
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                  Settings.System.DEFAULT_NOTIFICATION_URI);
            break;
         case ALARM:
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                  Settings.System.DEFAULT_ALARM_ALERT_URI);
            break;
         default:
            Preconditions.unreachable();
            break;
      }
      intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);

      // A null ringtone means the system default, so the picker opens with that default
      // preselected.
      String currentUri=editor.getRingtoneUri();
      if (currentUri == null) {
         switch(editor.getSoundType()) {
            case NOTIFICATION:
               currentUri=Settings.System.DEFAULT_NOTIFICATION_URI.toString();
               break;
            case ALARM:
               currentUri=Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
               break;
            default:
               Preconditions.unreachable();
               break;
         }
      }
      intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,currentUri!=null?Uri.parse(currentUri):null);
      // request code of the ringtone picker
      getActivity().startActivityForResult(intent, 10);
   }

   /**
    * Stores the picked ringtone for the current sound type both as the app-wide default and on the
    * editor. A URI that RingtoneManager recognizes as a default of the same kind is stored as
    * null. Example: with NOTIFICATION, picking Settings.System.DEFAULT_NOTIFICATION_URI gives a
    * type that includes TYPE_NOTIFICATION, so null is saved.
    */
   @Override
   public void handleUri(Uri uri) {
      if (editor != null) {
         final int type=RingtoneManager.getDefaultType(uri);
            NotificationStyle savedStyle=editor.getSoundType();

         switch (savedStyle) {
            case NOTIFICATION:
               //null out if default
               uri = type !=-1 && (type & RingtoneManager.TYPE_NOTIFICATION) !=0  ? null : uri;
               TickerApp.settings.setNotificationRingtone(uri ==null?null: uri.toString());
               break;
            case ALARM:
               uri = type !=-1 &&  (type & RingtoneManager.TYPE_ALARM) !=0 ? null : uri;
               TickerApp.settings.setAlarmRingtone(uri ==null?null: uri.toString());
               break;
            default:
               // Other styles have no ringtone, so nothing is stored and the label stays as it is.
               return;
         }
         editor.setRingtoneUri(uri!=null?uri.toString():null);
         refreshRingtoneLabel();
      }
   }

   @Override
   public void onRequestStarted(AlertHolder request) {
      // The menu is rebuilt so onCreateOptionsMenu can keep the progress item while the request
      // runs.
      refreshOptionsMenu();
   }

   @Override
   public void onRequestFinished(AlertHolder request) {
      /**event not used*/
   }

   @Override
   public void onRequestResult(final AlertRequestType requestType, final Alert alert, final long oldAlertId, final AlertScreen source, final boolean ok) {
      // Results from other screens are ignored. Success closes the screen; failure shows a toast
      // and unlocks the form.
      if(source==AlertScreen.ALERT_DETAIL) {
         // A CREATE sent for an existing, disabled alert counts as UPDATE, so it closes without
         // scheduling an update and shows the update message on failure.
         AlertRequestType reportedType=requestType==AlertRequestType.CREATE_ALERT&&!isNewAlert ? AlertRequestType.UPDATE_ALERT : requestType;
         switch(reportedType) {
            case CREATE_ALERT:
               if(ok) {
                  // true because a new alert was created, which schedules an update.
                  closeScreen(true);
               } else {
                  TickerApp.instance.showToastRes(R.string.alert_create_failed,Toast.LENGTH_LONG);
                  enableForm(false);
               }
               break;

            case UPDATE_ALERT:
               if(ok) {
                  closeScreen(false);
               } else {
                  TickerApp.instance.showToastRes(R.string.alert_update_failed,Toast.LENGTH_LONG);
                  enableForm(false);
               }
               break;

            case DELETE_ALERT:
               if(ok) {
                  closeScreen(false);
               } else {
                  TickerApp.instance.showToastRes(R.string.alert_delete_failed,Toast.LENGTH_LONG);
                  enableForm(true);
               }
               break;
         }
      }
   }

   @Override
   public AlertScreen getScreenType() {
      return AlertScreen.ALERT_DETAIL;
   }
}
