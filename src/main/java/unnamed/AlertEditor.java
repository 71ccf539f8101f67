package unnamed;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.TickerApp;

/**
 * Keeps one HitAlert and one ChangeAlert, and alertType picks the active one. Shared fields go to
 * the active alert and move on a type switch; type-specific fields stay on their own alert, so
 * switching back keeps them.
 */
public class AlertEditor {
   private AlertType alertType;
   private Market market;

   private HitAlert priceAlert;
   private ChangeAlert changeAlert;

   private AlertEditor(AlertType alertType, Long marketId) {
      super();
      this.alertType = alertType;
      this.market = Market.forId(marketId);

      priceAlert = new HitAlert();
      changeAlert = new ChangeAlert();

      // Runs after alertType is set, so shared defaults land on the active alert only.
      loadMarketDefaults();
      //market id of the edited alert
      setCurrentValue(market.getMarketId());
   }

   private void loadMarketDefaults() {
      // NO_VALUE as the base value marks an alert not stored yet. Stored alerts carry their id
      // here.
      setBaseValue(Alert.NO_VALUE);
      NotificationStyle style = NotificationStyle.fromOrdinal(TickerApp.settings.lastNotificationSoundOrdinal);
      setSoundType(style);
      setRingtoneUri(TickerApp.settings.getRingtone(style));

      setChangeInterval(ChangeInterval.fromOrdinal(TickerApp.settings.lastIoOrdinal));
      setChangeDirection(ChangeDirection.fromOrdinal(TickerApp.settings.lastDirectionOrdinal));
      // The change amount defaults to 5.0 market units.
      setChangeAmount(market.fromUnits(5.0f));

      AlertRecord rec=CurrentPriceFragment.getCachedPrice(market);
      // Long.MIN_VALUE means no price is known, and the target price then keeps the HitAlert's
      // initial value.
      if (rec != null && rec.price!= Long.MIN_VALUE) {
         setTargetPrice(market.roundPrice(rec.price));
      }
   }

   public static AlertEditor newForMarket(Long marketId) {
      AlertType alertType = AlertType.fromOrdinal(TickerApp.settings.lastAlertTypeIndex);
      AlertEditor editor=new AlertEditor(alertType, marketId);
      return editor;
   }

   public static AlertEditor newForAlert(Alert alert) {
      // The alert's timestamp is passed as the market id, matching the constructor, which stores
      // the market id through setCurrentValue.
      AlertEditor editor=new AlertEditor(alert.getSource(), alert.getTimestamp());
      editor.copyFrom(alert);
      return editor;
   }

   public void copyFrom(Alert alert) {
      // The type is set first, so the shared setters below write to the matching alert.
      setAlertType(alert.getSource());
      setBaseValue(alert.getValue());

      setSoundType(alert.getKind());
      setRingtoneUri(alert.getLabel());

      setRuleType(alert.getStatus());
      // The casts assume the source type matches the alert's class.
      switch (alert.getSource()) {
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
    * Shared state of the old alert is copied to the new one. Nothing happens when the type is
    * unchanged.
    */
   public void setAlertType(AlertType alertType) {
      if(this.alertType!=alertType) {
         final Alert prev=getActiveAlert();

         this.alertType = alertType;
         copyState(prev, getActiveAlert());
      }
   }

   /**
    * Only shared fields are copied. Price, amount, interval and direction stay on their own alert.
    */
   private static void copyState(Alert prev,  Alert last) {
      last.setValue(prev.getValue());
      last.setTimestamp(prev.getTimestamp());
      last.setStatus(prev.getStatus());
      last.setKind(prev.getKind());
      last.setLabel(prev.getLabel());
   }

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

   public void setBaseValue(Long value) {
      getActiveAlert().setValue(value);
   }

   public void setCurrentValue(Long value) {
      getActiveAlert().setTimestamp(value);
   }

   public void setRuleType(AlertState status) {
      getActiveAlert().setStatus(status);
   }

   public void setSoundType(NotificationStyle style) {
      getActiveAlert().setKind(style);
   }

   public NotificationStyle getSoundType() {
      return getActiveAlert().getKind();
   }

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
      getActiveAlert().setLabel(uri);
   }

   public String getRingtoneUri() {
      return getActiveAlert().getLabel();
   }

   public long getTargetPrice() { return priceAlert.getPrice(); }

   public long getChangeAmount() { return changeAlert.getDelta(); }

   public ChangeDirection getChangeDirection() { return changeAlert.getDirection(); }

   public ChangeInterval getChangeInterval() { return changeAlert.getInterval(); }

   /**
    * Stores type, interval, direction and sound type as the defaults read by newForMarket and
    * loadMarketDefaults.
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
            // Sound types other than notification and alarm leave the ringtone settings unchanged.
            default:
               break;
         }
   }
}
