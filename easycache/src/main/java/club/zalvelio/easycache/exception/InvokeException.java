package club.zalvelio.easycache.exception;

/**
 * Wraps a failure of the cached method; it travels as the method's result through the post processors.
 */
public class InvokeException extends RuntimeException {
    public InvokeException() {
        super();
    }

    public InvokeException(String message) {
        super(message);
    }

    public InvokeException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvokeException(Throwable cause) {
        super(cause);
    }
}
