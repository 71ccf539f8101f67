/*
 * Listener with a single refresh method that takes no arguments and returns nothing.
 */
package unnamed;

public interface RefreshCallback extends Listener {
  void refresh();
}
