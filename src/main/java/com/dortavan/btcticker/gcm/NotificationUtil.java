/*
 * Builds and posts Android notifications for price alerts pushed by the server, and a notice for
 * when pending push messages were dropped. handleAlertMessage parses the message bundle and looks
 * up the stored alert. It formats texts for each alert kind, hands everything to postNotification,
 * then disables the alert in the repository. postNotification builds the tap intent, the optional
 * re-enable action, sound, vibration and the insistent flag. getSoundUri and getSoundTitle resolve
 * an alert's notification style and custom ringtone to a playable URI or a display title, falling
 * back to the default tone.
 */
package com.dortavan.btcticker.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.dortavan.btcticker.Market;
import com.dortavan.btcticker.NotificationActionReceiver;
import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.TickerApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Alert;
import unnamed.AlertException;
import unnamed.ChangeAlert;
import unnamed.HitAlert;
import unnamed.NotificationStyle;
import unnamed.Preconditions;
import unnamed.ServerInvoker;
import unnamed.ComponentLog;

public class NotificationUtil {

  private static final ComponentLog log = new ComponentLog("NotificationUtil");

  /**
   * Vibration pattern in milliseconds as Android reads it: the first entry is the delay before
   * vibrating (1.5 s), then entries alternate on and off, giving repeated half-second buzzes
   * separated by half-second gaps.
   */
  private static final long[] VIBRATE_PATTERN = {1500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
  /**
   * Formats price timestamps as 24-hour hour:minute in the device's default time zone; one
   * instance is shared by every call.
   */
  private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

  /**
   * Source of ids for alert notifications; incrementAndGet makes the first id 101, and each alert
   * gets its own id so several alerts stay visible side by side instead of replacing each other.
   */
  private static AtomicInteger notificationIds = new AtomicInteger(100);


  /**
   * Expects every bundle value as a decimal string; the "currentPriceTime", "changeFromT" and
   * "changeToT" values are divided by 1000 before use. Returns without posting when parsing fails,
   * the alert is unknown, or it is already disabled.
   */
  public static void handleAlertMessage(Bundle messageBundle) {
    //unpack bundle
    long alertId, marketId, thresholdTime, changeFrom,changeTo, changeFromTime, changeToTime, price, currentPriceTime;
    Market market;
    try {
       alertId = Long.parseLong(messageBundle.getString("alertId"));
       marketId = Long.parseLong(messageBundle.getString("marketId"));
       thresholdTime = Long.parseLong(messageBundle.getString("time"));
       price = Long.parseLong(messageBundle.getString("currentPrice"));
       currentPriceTime = Long.parseLong(messageBundle.getString("currentPriceTime")) / 1000;
       market = Market.forId(marketId);
    } catch (Exception e) {
       return;
    }

    Alert alert = TickerApp.instance.getRepository().findAlert(market, alertId);
    if (alert == null) {
      log.info("Received notification with unknown alertId "+alertId);
      return;
    }

    // Because the alert is disabled after posting below, this check also turns a repeated delivery
    // of the same alert into a no-op.
    if (!alert.isEnabled()) {
      log.info("Alert is not enabled: "+alertId+" "+alert.getStatus());
      return;
    }

    final String priceFormatted = market.formatPrice(price, false)+" "+market.getPairName();
    final String text = TickerApp.instance.getString(R.string.notification_text_price_ticker, priceFormatted, market.getExchangeName());

    final String title;
    final boolean showReenable;
    final CharSequence bigText;
    final CharSequence bigTextSmall;
    // Hit alerts get a title naming the market, and a body stating the crossed threshold; the same
    // white-coloured threshold line serves as both the collapsed and the expanded text.
    if (alert instanceof HitAlert) {
      HitAlert hitAlert = (HitAlert) alert;

      final String thresholdFormatted = market.formatPrice(hitAlert.getPrice(), false)+" "+market.getPairName();
      final String thresholdText = TickerApp.instance.getString(R.string.notification_text_pricehit, thresholdFormatted);
      title = TickerApp.instance.getString(R.string.notification_title, market.getDisplayName());
      showReenable = false;
      SpannableStringBuilder spbsmall = new SpannableStringBuilder(thresholdText);
      spbsmall.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spbsmall.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      bigTextSmall = spbsmall;
      bigText = spbsmall;
    } else if (alert instanceof ChangeAlert) {
      ChangeAlert changeAlert = (ChangeAlert) alert;
      showReenable = true;

      // These four fields are read only for change alerts and sit outside the try above, so a
      // missing or malformed one throws NumberFormatException out of this method instead of
      // returning quietly.
      changeFrom = Long.parseLong(messageBundle.getString("changeFrom"));
      changeFromTime = Long.parseLong(messageBundle.getString("changeFromT"))/1000;
      changeTo = Long.parseLong(messageBundle.getString("changeTo"));
      changeToTime = Long.parseLong(messageBundle.getString("changeToT"))/1000;

      // The delta line is the signed change plus the interval label; the range reads like "<from
      // price> @ 10:15 → <to price> @ 10:45".
      final String priceDiffSigned = market.formatSigned(changeAlert.getDelta(), changeAlert.getDirection(), true, true);
      final String priceDiffInInterval = priceDiffSigned+" "+changeAlert.getInterval().getLabel(market);
      final String initialPrice = market.formatPrice(changeFrom, false)+" @ "+TIME_FORMAT.format(new Date(changeFromTime));
      final String finalPrice = market.formatPrice(changeTo, false)+" @ "+TIME_FORMAT.format(new Date(changeToTime));
      final String priceRange = initialPrice+" \u2192 "+finalPrice;

      final String bigLarge = TickerApp.instance.getString(R.string.notification_text_pricechange, priceDiffInInterval);
      title = TickerApp.instance.getString(R.string.notification_title, market.getDisplayName());

      // The collapsed text is only the white price range; the expanded text below adds the delta
      // line after it.
      SpannableStringBuilder spbsmall = new SpannableStringBuilder(priceRange);
      spbsmall.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spbsmall.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      bigTextSmall = spbsmall;

      // The span is fixed to the range text only. SPAN_EXCLUSIVE_EXCLUSIVE does not grow over the
      // appended line, so the amount line keeps the default colour.
      SpannableStringBuilder spblarge = new SpannableStringBuilder(priceRange);
      spblarge.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spblarge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spblarge.append("\n"+ bigLarge);
      bigText = spblarge;

    } else {
      // Only the two alert kinds above are handled; for any other kind the method returns without
      // posting or disabling the alert.
      Preconditions.unreachable();
      return;
    }

    // ALARM style both vibrates and sets the insistent flag, so sound and vibration repeat until
    // the user reacts; NOTIFICATION style only plays its sound, and SILENT or a null style plays
    // nothing.
    final Uri sound = NotificationUtil.getSoundUri(alert.getNotificationStyle(), alert.getRingtoneUri());
    final boolean vibrate = alert.getNotificationStyle() == NotificationStyle.ALARM;
    final boolean insistent = alert.getNotificationStyle() == NotificationStyle.ALARM;

    // The tap shows the alert's market. The re-enable button appears only for change alerts.
    NotificationUtil.postNotification(NotificationUtil.notificationIds.incrementAndGet(), "alert", thresholdTime, text, title,
            bigTextSmall, bigText, sound, vibrate, insistent , true, showReenable, marketId, alertId);

    //disable this alert
    alert.setEnabled(false);
    // Persisting the disabled state makes each alert fire only once until something enables it
    // again.
    TickerApp.instance.getRepository().updateAlert(market, alert);
  }

  /**
   * Recovers after the push service reports that count pending messages were discarded: it
   * re-fetches all alerts from the server and syncs them locally, then posts a notice with the
   * count. It must run off the UI thread because it blocks on the network call.
   */
  public static void notifyMessagesDeleted(int count) {
    Preconditions.assertNotOnUiThread();
    // re-query all alerts from the server
    try {
      List<Alert> alerts = ServerInvoker.fetchAlerts();
      GcmRegistrar.syncAlerts(alerts);
    }
    catch (AlertException e) {
      // On failure the local alerts are left unchanged and the out-of-sync flag is set in
      // settings; the notice below is posted either way.
      log.error("Failed to re-query alerts from server, local alerts are out-of-sync");
      TickerApp.settings.setAlertsOutOfSync(true);
    }

    final long when = System.currentTimeMillis();
    final String text = TickerApp.instance.getString(R.string.gcm_pending_msgs_deleted, count);
    // Fixed id 2 with a null tag means a later notice replaces the earlier one rather than
    // stacking; it has no sound, vibration, market extra or action.
    NotificationUtil.postNotification(2, null, when, TickerApp.instance.getString(R.string.app_name), text, text, text, null, false, false, false, false, 0, 0);
  }


  /**
   * messageId serves as both the notification id and the PendingIntent request code, and the pair
   * (tag, messageId) decides which existing notification is replaced. contentText is the collapsed
   * line and msgText the expanded BigTextStyle text. marketId and alertId are used only when
   * showMarket is true.
   */
  @SuppressLint("NewApi")
  public static void postNotification(int messageId, String tag, long when, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText, CharSequence msgText, Uri notificationSound, boolean vibrate, boolean blinkAndRepeat, boolean showMarket, boolean showReenable, long marketId, long alertId) {
    Intent notificationIntent = new Intent(TickerApp.instance, TickerActivity.class);
    // CLEAR_TOP together with SINGLE_TOP reuses a running TickerActivity at the top of the task
    // and delivers the intent to it, instead of stacking a new copy.
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // showMarket adds the market extra and allows the re-enable button.
    if (showMarket) {
      notificationIntent.setAction("com.dortavan.btcticker.action.show-market");
      notificationIntent.putExtra("eMarketId", marketId);
    }

    // The per-notification request code keeps each PendingIntent distinct; intents differing only
    // in extras would otherwise match and share one market id. UPDATE_CURRENT refreshes the
    // extras, and ONE_SHOT allows a single use.
    PendingIntent contentIntent = PendingIntent.getActivity(TickerApp.instance, messageId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    Notification.Builder builder = new Notification.Builder(TickerApp.instance);
    builder.setContentIntent(contentIntent)
           .setSmallIcon(R.drawable.ic_notification)
           .setTicker(tickerText)
           .setContentTitle(contentTitle)
           .setContentText(contentText)
           .setWhen(when)
           .setOngoing(false)
           .setAutoCancel(true); //make dismissible

    if (notificationSound != null) builder.setSound(notificationSound);
    if (vibrate) builder.setVibrate(VIBRATE_PATTERN);


    // setShowWhen exists only from API 17.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      builder.setShowWhen(true);
    }


    Notification notification;
    // BigTextStyle and action buttons need API 16; older devices get the plain builder output with
    // only the collapsed text and no action.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

      if (showMarket) {
        if (showReenable) {
          builder.addAction(R.drawable.ic_stat_action_reenable, TickerApp.instance.getString(R.string.notification_action_reenable), NotificationActionReceiver.createPendingIntent(messageId, marketId, alertId));
        }

      }
      Notification.BigTextStyle bts = new Notification.BigTextStyle(builder);
      bts.bigText(msgText);

      notification = bts.build();
    } else {
      notification = builder.getNotification();
    }

    if (blinkAndRepeat) {
      // FLAG_INSISTENT makes the sound and vibration repeat until the notification is cancelled or
      // the user opens the notification shade.
      notification.flags |= Notification.FLAG_INSISTENT; //auto repeat vibrate/sound
    }

    NotificationManager mgr = (NotificationManager) TickerApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    mgr.notify(tag, messageId, notification);
  }

  /**
   * A null or SILENT style gives null, meaning no sound. Without a custom sound, NOTIFICATION and
   * ALARM map to the system default notification or alarm tone. A custom URI that RingtoneManager
   * cannot resolve falls back through one recursive call with null; for example, ALARM with a
   * deleted ringtone yields the default alarm URI.
   */
  public static Uri getSoundUri(NotificationStyle kind, String customSound) {
    Uri uri;

    if (kind == null || kind == NotificationStyle.SILENT) {
      uri = null;
    } else if (customSound == null) {
        switch (kind) {
          case NOTIFICATION:
             //return default ring tone
             uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
             break;
          case ALARM:
             //return default alarm tone
             uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
             break;
          default:
            return (Uri) Preconditions.unreachable();
        }

    } else {
        uri = Uri.parse(customSound);
        if (RingtoneManager.getRingtone(TickerApp.instance, uri) == null) {
            uri = NotificationUtil.getSoundUri(kind, null);
        }
    }

    return uri;
  }

  /**
   * Follows the same decision order as getSoundUri, so the title shown matches the sound that will
   * play. It gives the silent label, the default label, or the ringtone's own title, and the
   * default label again when the custom URI no longer resolves.
   */
  public static String getSoundTitle(NotificationStyle kind, String customSound) {
       final String title;

       if (kind == null || kind == NotificationStyle.SILENT) {
         title = TickerApp.instance.getString(R.string.soundtype_silent);
       } else if (customSound == null) {
           title = TickerApp.instance.getString(R.string.soundtype_default);
       } else {
         Uri uri = Uri.parse(customSound);
         Ringtone ringtone = RingtoneManager.getRingtone(TickerApp.instance, uri);
         if (ringtone != null) {
           title = ringtone.getTitle(TickerApp.instance);
         } else {
            title = NotificationUtil.getSoundTitle(kind, null);
         }
       }

       return title;
  }
}
