/*
 * Called when the network comes back; the price screen then may refetch.
 */
package unnamed;

public interface NetworkCallback extends Listener {
  void onNetworkAvailable();
}
