/*
 * Keeps the app's persisted choices in public fields under the "app" preference store.
 * readPreferences loads each field from a short key with a default, and writePreferences stores
 * them back under the same keys. Each mutating method calls savePreferences only when it actually
 * changes a field. Other classes read the fields directly, for example TickerActivity reads
 * selectedMarketIndex and termsAcknowledged. Sentinels carry meaning: firstDayOfUse is -1 until
 * recorded, and a null ringtone means no entry is stored.
 */
package com.dortavan.btcticker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import unnamed.ChangeDirection;
import unnamed.ChangeInterval;
import unnamed.NotificationStyle;
import unnamed.PreferencesStore;

public class AppSettings extends PreferencesStore {
    public boolean alertsLoaded;
    public boolean alertsOutOfSync;
    public boolean termsAcknowledged;
    public int lastAlertTypeIndex;
    public int lastIntervalOrdinal;
    public int lastDirectionOrdinal;
    public int lastNotificationSoundOrdinal;
    public String notificationRingtone;
    public String alarmRingtone;
    public long firstDayOfUse;
    public int selectedMarketIndex;

    AppSettings(Context ctx) {
        super(ctx, "app");
    }

    @Override
    protected void readPreferences(SharedPreferences preferences) {
        // Each key here must match the one in writePreferences; if one side is renamed, the stored
        // value is not read back and the field takes its default.
        alertsLoaded = preferences.getBoolean("acos", false);
        alertsOutOfSync = preferences.getBoolean("ndsafs", false);
        termsAcknowledged = preferences.getBoolean("tac_ack", false);
        lastAlertTypeIndex = preferences.getInt("lsato", 0);
        // Interval and direction are stored as enum ordinals, so reordering ChangeInterval or
        // ChangeDirection changes what a saved number means.
        lastIntervalOrdinal = preferences.getInt("lsio", ChangeInterval.H1.ordinal());
        lastDirectionOrdinal = preferences.getInt("lsdo", ChangeDirection.DOWN.ordinal());
        lastNotificationSoundOrdinal = preferences.getInt("lsnso", 0);
        alarmRingtone = preferences.getString("lsau", null);
        notificationRingtone = preferences.getString("lsnu", null);
        // -1 marks that no first day has been recorded; recordFirstDay and getFirstDayOfUse test
        // for it.
        firstDayOfUse  = preferences.getLong("first_day_of_use", -1);
        // Default is the first listed market's position in TickerActivity's market array, index 0
        // as that array is written; indexOfMarket throws if that market is removed from the array.
        selectedMarketIndex = preferences.getInt("lsnidx", TickerActivity.indexOfMarket(Market.bitstampUsdBtc.getMarketId()));
    }

    @Override
    protected void writePreferences(SharedPreferences.Editor editor) {
        editor.putBoolean("acos", alertsLoaded);
        editor.putBoolean("ndsafs", alertsOutOfSync);
        editor.putBoolean("tac_ack", termsAcknowledged);
        editor.putInt("lsato", lastAlertTypeIndex);
        editor.putInt("lsio", lastIntervalOrdinal);
        editor.putInt("lsdo", lastDirectionOrdinal);
        editor.putInt("lsnso", lastNotificationSoundOrdinal);
        editor.putLong("first_day_of_use", firstDayOfUse);
        // A null ringtone removes the key instead of storing it, so the next read returns the null
        // default again.
        if (alarmRingtone != null) {
            editor.putString("lsau", alarmRingtone);
        }
        else {
            editor.remove("lsau");
        }
        if (notificationRingtone != null) {
            editor.putString("lsnu", notificationRingtone);
        }
        else {
            editor.remove("lsnu");
        }
        editor.putInt("lsnidx", selectedMarketIndex);
    }

    /**
     * Sets alertsLoaded and saves only the first time. Later calls write nothing.
     */
    public void markAlertsLoaded() {
        if (!alertsLoaded) {
            alertsLoaded = true;
            savePreferences();
        }
    }

    public void setAlertsOutOfSync(boolean value) {
        if (alertsOutOfSync != value) {
            alertsOutOfSync = value;
            savePreferences();
        }
    }

    /**
     * Saves once if any of the four values changed.
     */
    public void setLastSettings(int type, int interval, int direction, int notificationSound) {
        // Collects changes so four updates cost at most one save; for example, if only the
        // interval changes from 2 to 3, there is still exactly one write.
        boolean dirty = false;
        if (lastAlertTypeIndex != type) {
            lastAlertTypeIndex = type;
            dirty = true;
        }
        if (lastIntervalOrdinal != interval) {
            lastIntervalOrdinal = interval;
            dirty = true;
        }
        if (lastDirectionOrdinal != direction) {
            lastDirectionOrdinal = direction;
            dirty = true;
        }
        if (lastNotificationSoundOrdinal != notificationSound) {
            lastNotificationSoundOrdinal = notificationSound;
            dirty = true;
        }
        if (dirty) {
            savePreferences();
        }
    }

    /**
     * One-way: the flag is never cleared here, and only the first call saves.
     */
    public void acknowledgeTerms() {
        if (!termsAcknowledged) {
            termsAcknowledged = true;
            savePreferences();
        }
    }

    public void setAlarmRingtone(String value) {
        // Null-aware inequality test: null to "x", "x" to "y" and "x" to null all save, while null
        // to null or "x" to "x" skip the save.
        if ((alarmRingtone == null && value != null) || (alarmRingtone != null && !alarmRingtone.equals(value))) {
            alarmRingtone = value;
            savePreferences();
        }
    }

    /**
     * Only the first call records the current time; later calls keep the original timestamp.
     */
    public void recordFirstDay() {
        if (firstDayOfUse == -1) {
            firstDayOfUse = System.currentTimeMillis();
            savePreferences();
        }
    }

    public void setNotificationRingtone(String value) {
        if ((notificationRingtone == null && value != null) || (notificationRingtone != null && !notificationRingtone.equals(value))) {
            notificationRingtone = value;
            savePreferences();
        }
    }

    /**
     * Index into TickerActivity's market array; TickerActivity.getSelectedMarketId maps
     * out-of-range values to null.
     */
    public void setSelectedMarketIndex(int value) {
        if (selectedMarketIndex != value) {
            selectedMarketIndex = value;
            savePreferences();
        }
    }

    /**
     * Returns the ringtone field matching the style; any other style gives null.
     */
    public String getRingtone(NotificationStyle notificationStyle) {
        String result = null;
        switch(notificationStyle) {
            case NOTIFICATION:
                result = notificationRingtone;
                break;
            case ALARM:
                result = alarmRingtone;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    public Date getFirstDayOfUse() {
        // Turns the -1 sentinel into null, so callers can tell a day that was never recorded from
        // a real time.
        return firstDayOfUse == -1 ? null : new Date(firstDayOfUse);
    }
}
