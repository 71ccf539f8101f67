/*
 * Reports a running fetch; CurrentPriceFragment skips fetching while it says true.
 */
package unnamed;

public interface LoadingStateSource extends Listener {

  boolean isLoading();

}
