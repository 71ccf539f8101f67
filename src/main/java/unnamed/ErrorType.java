/*
 * Kinds of error dialog that ErrorDialogFragment can show.
 */
package unnamed;

public enum ErrorType {
  DEVICE_REGISTRATION_FAILED,
  NO_INTERNET_CONNECTION,
  TRIAL_EXPIRED
}
