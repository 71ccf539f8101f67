/*
 * Stores a list of alerts as one JSON object whose "alerts" array holds one object per alert. Each
 * alert is written by the entry in AbstractAlertConverter.CONVERTERS that matches it. deserialize
 * walks the array in order and returns a LinkedList in the same order. A JSONException on either
 * path becomes InvalidResultException, while exceptions thrown by a converter pass through
 * unchanged.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAlertSerializer implements AlertSerializer {
    public static final JsonAlertSerializer INSTANCE = new JsonAlertSerializer();

    @Override
    public String serialize(List alerts) {
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            json.put("alerts", jsonArray);

            // Converters have distinct types, so at most one writes each alert. An alert whose
            // type matches no converter is left out of the array.
            for (Alert alert : (List<Alert>) alerts) {
                for (AlertConverter converter : AbstractAlertConverter.CONVERTERS) {
                    if (converter.matches(alert)) {
                        jsonArray.put(converter.toJson(alert));
                    }
                }
            }
            return json.toString();
        } catch (JSONException e) {
            throw new InvalidResultException("internal error while serializing alerts", e);
        }
    }

    @Override
    public List deserialize(String jsonString) {
        try {
            // Text that is not a JSON object, lacks an "alerts" array or has a non-object entry
            // throws JSONException and is reported as InvalidResultException.
            JSONObject json = new JSONObject(jsonString);
            List<Alert> result = new LinkedList<Alert>();
            JSONArray jsonArray = json.getJSONArray("alerts");
            int alertCount = jsonArray.length();
            for (int i = 0; i < alertCount; i++) {
                JSONObject jsonAlert = jsonArray.getJSONObject(i);
                // An entry whose "type" is missing or unknown matches no converter and is dropped
                // without failing the whole load.
                for (AlertConverter converter : AbstractAlertConverter.CONVERTERS) {
                    if (converter.matchesJson(jsonAlert)) {
                        result.add(converter.fromJson(jsonAlert));
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            throw new InvalidResultException(
                    "internal error: wrong JSON data format occurred", e);
        }
    }
}
