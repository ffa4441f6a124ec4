package club.zalvelio.easycache.cache;

import club.zalvelio.easycache.exception.SerializeException;

/**
 * Encodes a method's result into the stored form T and decodes it, untyped or as a given type.
 */
public interface ValueSerializer<T> {
    T encode(Object data) throws SerializeException;

    Object decode(T sources) throws SerializeException;

    <V> V decode(T sources, Class<V> target) throws SerializeException;
}
