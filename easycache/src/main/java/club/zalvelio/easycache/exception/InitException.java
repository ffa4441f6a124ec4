package club.zalvelio.easycache.exception;

/**
 * Thrown when the cache cannot be set up: an unknown engine or a post processor that cannot be created.
 */
public class InitException extends RuntimeException {
    public InitException() {
        super();
    }

    public InitException(String message) {
        super(message);
    }

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitException(Throwable cause) {
        super(cause);
    }
}
