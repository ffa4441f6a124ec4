package club.zalvelio.easycache.exception;

/**
 * Thrown when a key parameter annotation cannot be resolved.
 */
public class ParameterException extends RuntimeException {
    public ParameterException() {
        super();
    }

    public ParameterException(String message) {
        super(message);
    }

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParameterException(Throwable cause) {
        super(cause);
    }
}
