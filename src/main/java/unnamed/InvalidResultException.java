/*
 * Exception type that ServerInvoker.fetchAlerts turns into an AlertException without retrying.
 */
package unnamed;

import com.dortavan.btcticker.AppException;

public class InvalidResultException extends AppException {

    public InvalidResultException() {
    }

    public InvalidResultException(String message, Throwable cause) {
        super(message, cause);
    }
}
