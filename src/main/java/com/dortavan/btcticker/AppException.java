/*
 * Unchecked exception carrying a message, a cause or both; callers need not declare it.
 */
package com.dortavan.btcticker;

public class AppException extends RuntimeException {


    public AppException() {
        super();
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
