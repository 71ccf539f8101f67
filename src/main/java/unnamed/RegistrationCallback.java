/*
 * Receives device registration progress: each step's state, an error message and the idle notice.
 */
package unnamed;

import com.dortavan.btcticker.gcm.RegistrationState;

public interface RegistrationCallback extends Listener {

  void onRegistrationStep(RegistrationState state);

  void onRegistrationError(String error);

  void onRegistrationIdle();
}
