package club.zalvelio.easycache.cache;

import club.zalvelio.easycache.exception.NoCacheException;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A storage engine. Values arrive already encoded as text; reads decode them with the engine's own
 * serializer and give null for a missing key.
 */
public abstract class CacheAdapter {

    public abstract Object getCache(String key) throws NoCacheException;

    public abstract Object getCache(String key, Class<?> type) throws NoCacheException;

    public abstract boolean setCache(String key, Object value);

    public abstract boolean setCache(String key, Object value, Long time, TimeUnit timeUnit);

    /**
     * @return how many of the keys were removed
     */
    public abstract int deleteCache(String... keys) throws NoCacheException;

    /**
     * @return the stored keys that match any of the prefixes
     */
    public abstract Set<String> keys(Set<String> prefix);

    /**
     * @return true only for the caller that now holds the lock
     */
    public abstract boolean tryLock(String key);

    public abstract void unLock(String key);
}
