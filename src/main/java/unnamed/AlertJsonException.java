/*
 * Wraps a JSON failure so converters can rethrow it from methods that declare no checked
 * exceptions.
 */
package unnamed;

import com.dortavan.btcticker.AppException;

public class AlertJsonException extends AppException {
    public AlertJsonException() {
    }

    public AlertJsonException(Throwable throwable) {
        super(throwable);
    }
}
