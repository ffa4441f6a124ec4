package club.zalvelio.easycache.cache;

import club.zalvelio.easycache.exception.NoCacheException;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.ProxyMethod;

/**
 * Reads a method's cached result, loading it from the method when it is missing.
 */
public interface ProxyMethodCache {
    @Deprecated
    Object getCache(EasyCacheKey key, ProxyMethod proceed);

    Object getCache(EasyCacheKey key, CacheMethod invocation);

    Object getCache(String key, Class<?> clazz) throws NoCacheException;
}
