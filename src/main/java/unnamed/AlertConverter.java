/*
 * Contract for turning one kind of alert into JSON and back, with tests that pick the right
 * converter for an alert or a JSON object.
 */
package unnamed;

import org.json.JSONObject;

public interface AlertConverter {

    public boolean matches(Alert alert);

    public boolean matchesJson(JSONObject jsonAlert);

    public Alert fromJson(JSONObject jsonAlert);

    public JSONObject toJson(Alert alert);
}
