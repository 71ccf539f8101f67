/*
 * Converts alerts to and from JSON by alert type. Each concrete converter is bound to one
 * AlertType. It claims a JSON object whose "type" string equals that type's toString(), and an
 * Alert whose getType() is that type. The fields every alert has are read and written here.
 * Subclasses call writeCommonFields before adding their own fields, and call readCommonFields on a
 * new alert before reading theirs. Serializers scan CONVERTERS to pick the converter for each
 * item.
 */
package unnamed;

import com.dortavan.btcticker.Market;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAlertConverter implements AlertConverter {

    /**
     * Holds one converter per supported type. Serializers try every entry and use whichever
     * matches, so a new alert type has no JSON form until its converter is listed here.
     */
    public static final AlertConverter[] CONVERTERS = {
            new ChangeAlertConverter(),
            new HitAlertConverter()
    };

    protected final AlertType type;

    @Override
    public final boolean matchesJson(JSONObject jsonAlert) {
        // Compares against toString(), the same text writeCommonFields stores under "type", so a
        // written alert is claimed again by the same converter.
        return type.toString().equals(jsonAlert.optString("type"));
    }

    @Override
    public final boolean matches(Alert alert) {
        return alert.getType() == type;
    }

    /**
     * "id" is required: getLong throws JSONException when it is absent. A missing style falls back
     * to SILENT and a missing state to ENABLED. An unknown name makes valueOf throw
     * IllegalArgumentException, which is not caught here.
     */
    protected void readCommonFields(JSONObject json, Alert alert) throws JSONException {
        alert.setId(json.getLong("id"));
        // JSON without marketId loads as the mtGoxUsdBtc market.
        alert.setMarketId(json.has("marketId") ? json.getLong("marketId") : Market.mtGoxUsdBtc.getMarketId());
        alert.setNotificationStyle(NotificationStyle.valueOf(
                json.optString("notificationStyle", NotificationStyle.SILENT.name())));
        // This is null when absent, which matches writeCommonFields leaving out a null ringtone.
        alert.setRingtoneUri(json.optString("notificationSoundUri",null));
        alert.setStatus(AlertState.valueOf(json.optString("state", AlertState.ENABLED.name())));
    }

    /**
     * Enum values are written with toString() and read back with valueOf(), so each enum's
     * toString() must print its constant name for a round trip to work.
     */
    protected void writeCommonFields(Alert alert, JSONObject json) throws JSONException {
        json.put("type", alert.getType().toString());
        json.put("id", alert.getId());
        json.put("marketId", alert.getMarketId());
        json.put("notificationStyle", alert.getNotificationStyle().toString());

        String ringtoneUri = alert.getRingtoneUri();
        if(ringtoneUri!=null)
            json.put("notificationSoundUri", ringtoneUri);

        json.put("state", alert.getStatus().toString());
    }

    protected AbstractAlertConverter(AlertType type) {
        this.type = type;
    }
}
