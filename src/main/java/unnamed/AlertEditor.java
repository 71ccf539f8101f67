/*
 * Holds a HitAlert and a ChangeAlert at the same time and exposes whichever matches the current
 * type, so switching type keeps the values entered for the other one. Shared fields (id, market,
 * status, sound, ringtone) go to the active alert and are copied across on each type switch, while
 * price fields always go to their own alert. New editors start from the last-used settings and the
 * cached market price, and save writes the current choices back as those settings.
 */
package unnamed;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.TickerApp;

public class AlertEditor {
   private AlertType alertType;
   private Market market;

   private HitAlert priceAlert;
   private ChangeAlert changeAlert;

   /**
    * The market id is set only on the alert that is active for alertType; later type switches
    * carry it over through copyState.
    */
   private AlertEditor(AlertType alertType, Long marketId) {
      super();
      this.alertType = alertType;
      this.market = Market.forId(marketId);

      priceAlert = new HitAlert();
      changeAlert = new ChangeAlert();

      loadMarketDefaults();
      //market id of the edited alert
      setMarketId(market.getMarketId());
   }

   /**
    * Shared settings go to the active alert only, while change defaults and the target price go to
    * their own alerts whatever the type. The change amount starts at 5.0 converted by
    * market.fromUnits.
    */
   private void loadMarketDefaults() {
      // NO_VALUE as the id marks an alert not stored yet.
      setAlertId(Alert.NO_VALUE);
      NotificationStyle style = NotificationStyle.fromOrdinal(TickerApp.settings.lastNotificationSoundOrdinal);
      setSoundType(style);
      setRingtoneUri(TickerApp.settings.getRingtone(style));

      setChangeInterval(ChangeInterval.fromOrdinal(TickerApp.settings.lastIntervalOrdinal));
      setChangeDirection(ChangeDirection.fromOrdinal(TickerApp.settings.lastDirectionOrdinal));
      setChangeAmount(market.fromUnits(5.0f));

      AlertRecord rec=CurrentPriceFragment.getCachedPrice(market);
      // The target price is set only when a cached price exists and is not Long.MIN_VALUE.
      if (rec != null && rec.price!= Long.MIN_VALUE) {
         setTargetPrice(market.roundPrice(rec.price));
      }
   }

   public static AlertEditor newForMarket(Long marketId) {
      AlertType alertType = AlertType.fromOrdinal(TickerApp.settings.lastAlertTypeIndex);
      return new AlertEditor(alertType, marketId);
   }

   /**
    * Starts from the defaults and then overwrites them with the stored values; the defaults stay
    * in the other type's alert.
    */
   public static AlertEditor newForAlert(Alert alert) {
      AlertEditor editor=new AlertEditor(alert.getType(), alert.getMarketId());
      editor.copyFrom(alert);
      return editor;
   }

   /**
    * The type is switched first, so id, sound, ringtone and status then land on the alert of that
    * type. onResume also uses this to show a pending alert.
    */
   public void copyFrom(Alert alert) {
      setAlertType(alert.getType());
      setAlertId(alert.getId());

      setSoundType(alert.getNotificationStyle());
      setRingtoneUri(alert.getRingtoneUri());

      setStatus(alert.getStatus());
      switch (alert.getType()) {
         case HIT: {
            setTargetPrice(((HitAlert)alert).getPrice());
          }
          break;
          case CHANGE:{
            ChangeAlert change=(ChangeAlert)alert;
            setChangeInterval(change.getInterval());
            setChangeDirection(change.getDirection());
            setChangeAmount(change.getDelta());
          }
          break;
          default:
             Preconditions.unreachable();
             break;
      }
   }

   /**
    * Does nothing for the same type; otherwise the id, market, status and sound follow the switch
    * while price fields stay with their own type.
    */
   public void setAlertType(AlertType alertType) {
      if(this.alertType!=alertType) {
         final Alert prev=getActiveAlert();

         this.alertType = alertType;
         copyState(prev, getActiveAlert());
      }
   }

   private static void copyState(Alert prev,  Alert next) {
      next.setId(prev.getId());
      next.setMarketId(prev.getMarketId());
      next.setStatus(prev.getStatus());
      next.setNotificationStyle(prev.getNotificationStyle());
      next.setRingtoneUri(prev.getRingtoneUri());
   }

   /**
    * Returns the editor's own instance, so the fragment sends and stores this same object.
    */
   public Alert getActiveAlert() {
      Alert alert;
      switch(alertType) {
         case HIT:
            alert = priceAlert;
            break;
         case CHANGE:
            alert = changeAlert;
            break;
         default:
            alert = (Alert) Preconditions.unreachable();
            break;
      }
      return alert;
   }

   public final AlertType getAlertType() { return alertType; }

   public void setAlertId(Long alertId) {
      getActiveAlert().setId(alertId);
   }

   public void setMarketId(Long marketId) {
      getActiveAlert().setMarketId(marketId);
   }

   public void setStatus(AlertState status) {
      getActiveAlert().setStatus(status);
   }

   public void setSoundType(NotificationStyle style) {
      getActiveAlert().setNotificationStyle(style);
   }

   public NotificationStyle getSoundType() {
      return getActiveAlert().getNotificationStyle();
   }

   /**
    * This setter and the three below always write to their own alert, whatever the active type.
    */
   public void setChangeDirection(ChangeDirection direction) {
      changeAlert.setDirection(direction);
   }

   public void setChangeInterval(ChangeInterval interval) {
      changeAlert.setInterval(interval);
   }

   public void setTargetPrice(long targetPrice) {
      priceAlert.setPrice(targetPrice);
   }

   public void setChangeAmount(long amount) {
      changeAlert.setDelta(amount);
   }

   public void setRingtoneUri(String uri) {
      getActiveAlert().setRingtoneUri(uri);
   }

   public String getRingtoneUri() {
      return getActiveAlert().getRingtoneUri();
   }

   public long getTargetPrice() { return priceAlert.getPrice(); }

   public long getChangeAmount() { return changeAlert.getDelta(); }

   public ChangeDirection getChangeDirection() { return changeAlert.getDirection(); }

   public ChangeInterval getChangeInterval() { return changeAlert.getInterval(); }

   /**
    * Interval and direction come from the change alert even when the type is HIT.
    */
   public void save() {
      TickerApp.settings.setLastSettings(getAlertType().ordinal(), getChangeInterval().ordinal(), getChangeDirection().ordinal(), getSoundType().ordinal());

      //keep the ringtone as the default of its sound type
         switch (getSoundType()) {
            case NOTIFICATION:
               TickerApp.settings.setNotificationRingtone(getRingtoneUri());
               break;
            case ALARM:
               TickerApp.settings.setAlarmRingtone(getRingtoneUri());
               break;
            default:
               break;
         }
   }
}
