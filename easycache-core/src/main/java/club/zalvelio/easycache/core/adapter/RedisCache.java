/*
 * Stores cache entries as strings in Redis through a RedisTemplate, decoding reads with the GSON
 * serializer, and adds an expiring lock and pattern-based key lookup. Reads return null for an
 * absent key instead of throwing. Writes cast the value to String, so callers must serialize
 * before calling setCache. Lock keys share the same key space as cache entries.
 */
package club.zalvelio.easycache.core.adapter;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.component.handler.Serializer;
import club.zalvelio.easycache.exception.NoCacheException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.RedisTemplate;

public class RedisCache extends CacheAdapter {

    private RedisTemplate<String, String> redisTemplate;

    public RedisCache(RedisTemplate<String, String> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }


    @Override
    public Object getCache(String key) throws NoCacheException {
        String sources = redisTemplate.opsForValue().get(key);
        return sources == null ? null : Serializer.GSON.decode(sources);
    }

    /**
     * Overload rather than override; decodes into the given type instead of the serializer's
     * default.
     */
    public Object getCache(String key, Class<?> type) throws NoCacheException {
        String sources = redisTemplate.opsForValue().get(key);
        return sources == null ? null : Serializer.GSON.decode(sources, type);
    }

    @Override
    public boolean setCache(String key, Object value) {
        // A value that is not already a String throws ClassCastException here.
        redisTemplate.opsForValue().set(key, (String) value);
        return true;
    }

    @Override
    public boolean setCache(String key, Object value, Long time, TimeUnit timeUnit) {
        redisTemplate.opsForValue().set(key, (String) value, time, timeUnit);
        return true;
    }

    @Override
    public int deleteCache(String... keys) throws NoCacheException {
        // Returns the number of keys Redis actually removed, so absent keys are not counted.
        return redisTemplate.delete(Arrays.asList(keys)).intValue();
    }

    // Double-checked lock: the key holds the acquisition time and expires after 60 seconds
    public boolean tryLock(String value) {
        if (null == this.redisTemplate.opsForValue().get(value)) {
            // intern() gives equal key strings one shared monitor, so this only orders threads
            // within this JVM; between instances the set-if-absent below decides.
            synchronized (value.intern()) {
                if (null != this.redisTemplate.opsForValue().get(value)) {
                    return false;
                }
                // Boolean.TRUE.equals treats a null result from setIfAbsent as a failed
                // acquisition.
                return Boolean.TRUE.equals(this.redisTemplate.opsForValue().setIfAbsent(value, String.valueOf(System.currentTimeMillis()), 60, TimeUnit.SECONDS));
            }
        }
        // Key already present, so the lock is held.
        return false;
    }

    public void unLock(String value) {
        // Deleting the key releases the lock at once instead of waiting for its expiry.
        this.redisTemplate.delete(value);
    }

    public Set<String> keys(Set<String> prefix) {
        // Each entry is used as a Redis key pattern, so "user:*" matches "user:1". Null results
        // are dropped and matches from overlapping patterns merge into one set.
        return prefix.stream().map(this.redisTemplate::keys).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toSet());
    }

}
