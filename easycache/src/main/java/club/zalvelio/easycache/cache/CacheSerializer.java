package club.zalvelio.easycache.cache;

import club.zalvelio.easycache.exception.SerializeException;

/**
 * Turns an object into its stored text and back.
 */
public interface CacheSerializer<T> {
    String encode(T data) throws SerializeException;

    T decode(String sources) throws SerializeException;
}
