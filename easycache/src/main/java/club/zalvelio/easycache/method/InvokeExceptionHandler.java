/*
 * Boolean verdict on an exception; true makes the deprecated getCache cache it.
 */
package club.zalvelio.easycache.method;

public interface InvokeExceptionHandler {

    boolean handler(Exception e);
}
