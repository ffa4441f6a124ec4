/*
 * Base for caches over a CacheAdapter. It turns keys into their string form, encodes values with
 * the configured serializer and hands both to the engine. Subclasses supply key decoding and key
 * listing. setCache dereferences both database and serializer, so both must be set before any
 * write.
 */
package club.zalvelio.easycache.cache;

import club.zalvelio.easycache.cache.union.ModuleSynchronizer;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.KeySerializer;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Cache over a storage engine: keys are stored as EasyCacheKey.getKey() and values are encoded
 * with the serializer before they reach the engine.
 */
public abstract class AbstractCache implements KeySerializer<EasyCacheKey> {
    protected CacheAdapter database;

    @SuppressWarnings("rawtypes")
    protected ValueSerializer serializer;

    /**
     * Default lifetime, read with timeUnit below: 72 hours unless a subclass changes it; setCache
     * takes its own time instead.
     */
    protected long time = 72;

    protected TimeUnit timeUnit = TimeUnit.HOURS;

    public CacheAdapter getDatabase() {
        return database;
    }

    public void setDatabase(CacheAdapter database) {
        this.database = database;
    }

    @SuppressWarnings("rawtypes")
    public void setSerializer(ValueSerializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public String encode(EasyCacheKey key) {
        return key.getKey();
    }

    public boolean setCache(EasyCacheKey key, Object value, long time, TimeUnit timeUnit) {
        String encodedKey = encode(key);
        // A ModuleSynchronizer engine is given the encoded key together with the full key object
        // before the write.
        if (database instanceof ModuleSynchronizer) {
            ((ModuleSynchronizer) database).mappingKey(encodedKey, key);
        }
        // The value is encoded here, so the engine receives the serializer's output rather than
        // the raw result.
        return database.setCache(encodedKey, serializer.encode(value), time, timeUnit);
    }

    public int deleteCache(EasyCacheKey key) {
        return database.deleteCache(encode(key));
    }

    public abstract Set<EasyCacheKey> keys(Set<String> prefix);

    @Override
    public abstract EasyCacheKey decode(String sources);
}
