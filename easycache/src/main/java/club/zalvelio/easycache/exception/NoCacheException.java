/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException.
 */
package club.zalvelio.easycache.exception;

public class NoCacheException extends RuntimeException {
    public NoCacheException() {
        super();
    }

    public NoCacheException(String message) {
        super(message);
    }

    public NoCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoCacheException(Throwable cause) {
        super(cause);
    }
}
