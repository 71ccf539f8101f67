/*
 * Each ScreenFragment notifies it on resume, passing its screen type and itself.
 */
package unnamed;

public interface FragmentListener extends Listener {
    void onFragmentReady(AlertScreen screenType, ScreenFragment screenFragment);
}
