/*
 * Shows the current step of device registration as a progress text. On resume it registers with
 * ServiceLocator as RegistrationCallback and shows the message for GcmRegistrar.state; each later
 * step callback posts a ProgressTextUpdater to TickerApp.mainHandler to change the text. Errors
 * and idle notices are ignored, and the callback is unregistered on pause.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;
import com.dortavan.btcticker.gcm.GcmRegistrar;
import com.dortavan.btcticker.gcm.RegistrationState;

public class DeviceRegistrationFragment extends BaseTickerFragment implements RegistrationCallback {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_device_registration, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    ServiceLocator.register(this);
    ((TextView) getView().findViewById(R.id.progressText)).setText(getProgressMessage(GcmRegistrar.state));
  }

  @Override
  public void onPause() {
    ServiceLocator.unregister(this);
    super.onPause();
  }

  /**
   * Any state without its own message falls back to the REGISTER_TO_GCM message.
   */
  private int getProgressMessage(RegistrationState state) {
    switch (state) {
    case REGISTER_TO_GCM:
      return R.string.devreg_progress_gcm_register;
    case REGISTER_TO_GAE:
      return R.string.devreg_progress_gae_register;
    case LOAD_EXISTING_ALERTS:
      return R.string.devreg_progress_load_alerts;
    default:
      return R.string.devreg_progress_gcm_register;
    }
  }

  @Override
  public void onRegistrationStep(RegistrationState state) {
    final int msg = getProgressMessage(state);
    TickerApp.mainHandler.post(new ProgressTextUpdater(this, msg));
  }

  @Override
  public void onRegistrationError(String error) {
  }

  @Override
  public void onRegistrationIdle() {
  }

  @Override
  public AlertScreen getScreenType() {
    return AlertScreen.DEVICE_REGISTRATION;
  }
}
