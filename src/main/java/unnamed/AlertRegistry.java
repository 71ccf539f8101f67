/*
 * Tracks alert holders, with lookup by alert id and removal by holder.
 */
package unnamed;

public interface AlertRegistry {
    void add(AlertHolder holder);

    boolean isEmpty();

    boolean contains(long alertId);

    Alert get(long alertId);

    boolean remove(AlertHolder holder);
}
