package club.zalvelio.easycache.exception;

/**
 * Thrown when a value or a key cannot be encoded or decoded.
 */
public class SerializeException extends RuntimeException {
    public SerializeException() {
        super();
    }

    public SerializeException(String message) {
        super(message);
    }

    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
