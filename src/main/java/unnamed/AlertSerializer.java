/*
 * Converts a list of alerts to a single string and back.
 */
package unnamed;

import java.util.List;

public interface AlertSerializer {
    public String serialize(List alerts);

    public List deserialize(String data);
}
