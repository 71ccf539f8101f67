/*
 * Marker type extending Listener that adds no methods of its own.
 */
package unnamed;

public interface ListenerMarker extends Listener {
}
