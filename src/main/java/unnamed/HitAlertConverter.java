/*
 * Reads and writes hit alerts as JSON: the common fields plus a required "price" stored as a long.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class HitAlertConverter extends AbstractAlertConverter {
    protected HitAlertConverter() {
        super(AlertType.HIT);
    }

    @Override
    public JSONObject toJson(Alert rawAlert) {
        // Throws ClassCastException for any other alert kind; callers select this converter with
        // matches() first.
        HitAlert alert = (HitAlert) rawAlert;
        JSONObject json = new JSONObject();
        try {
            writeCommonFields(rawAlert, json);
            json.put("price", alert.getPrice());
        } catch (JSONException e) {
            throw new AlertJsonException(e);
        }
        return json;
    }

    @Override
    public Alert fromJson(JSONObject json) {
        // A missing "price" makes getLong throw JSONException, which is rethrown as
        // AlertJsonException.
        HitAlert alert = new HitAlert();
        try {
            readCommonFields(json, alert);
            alert.setPrice(json.getLong("price"));
        } catch (JSONException e) {
            throw new AlertJsonException(e);
        }
        return alert;
    }
}
