/*
 * Reads and writes change alerts as JSON: the common fields plus a long "delta" and the enum names
 * of direction and interval. The enums are written with toString() and read with valueOf(), so
 * both must give the same text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeAlertConverter extends AbstractAlertConverter {
    protected ChangeAlertConverter() {
        super(AlertType.CHANGE);
    }

    @Override
    public JSONObject toJson(Alert rawAlert) {
        // Throws ClassCastException for any other alert kind; JsonAlertSerializer calls this only
        // after matches() has selected this converter.
        ChangeAlert alert = (ChangeAlert) rawAlert;
        JSONObject json = new JSONObject();
        try {
            writeCommonFields(rawAlert, json);
            json.put("delta", alert.getDelta());
            json.put("direction", alert.getDirection().toString());
            json.put("interval", alert.getInterval().toString());
        } catch (JSONException e) {
            throw new AlertJsonException(e);
        }
        return json;
    }

    @Override
    public Alert fromJson(JSONObject json) {
        // delta, direction and interval are required. A missing key makes getLong or getString
        // throw JSONException, rethrown as AlertJsonException. An unknown enum name throws
        // IllegalArgumentException unwrapped.
        ChangeAlert alert = new ChangeAlert();
        try {
            readCommonFields(json, alert);
            alert.setDelta(json.getLong("delta"));
            alert.setDirection(ChangeDirection.valueOf(
                    json.getString("direction")));
            alert.setInterval(ChangeInterval.valueOf(
                    json.getString("interval")));
        } catch (JSONException e) {
            throw new AlertJsonException(e);
        }
        return alert;
    }
}
