/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException.
 */
package club.zalvelio.easycache.exception;

public class MethodArgsException extends RuntimeException {
    public MethodArgsException() {
        super();
    }

    public MethodArgsException(String message) {
        super(message);
    }

    public MethodArgsException(String message, Throwable cause) {
        super(message, cause);
    }

    public MethodArgsException(Throwable cause) {
        super(cause);
    }
}
