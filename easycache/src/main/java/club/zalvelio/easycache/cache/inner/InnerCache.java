/*
 * Keeps encoded values in an in-process map and decodes them on read through the serializer set
 * after construction. A key either has no expiry or has an absolute deadline in expireAt. A read
 * that finds the deadline passed removes the entry then and there, while keys() only hides such
 * entries. Writes and deletes hand both maps to the persister, if one was given. The builder lets
 * a loader fill both maps before the cache is used. Locks are a set of names kept apart from the
 * stored entries.
 */
package club.zalvelio.easycache.cache.inner;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.exception.NoCacheException;

import com.github.houbb.cache.core.support.load.CacheLoad;
import com.github.houbb.cache.core.support.persist.CachePersist;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Local engine: a store of at most size entries, the least recently used leaving first, with a
 * time to live per entry. The store is saved through the persister after every write.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class InnerCache extends CacheAdapter {

    // Deadline per key in epoch milliseconds; a key absent here never expires. Each removal this
    // class makes from store also removes the key here.
    private final Map<String, Long> expireAt = new ConcurrentHashMap<>();

    // Names held through tryLock; they exist only in this process and never expire, so a name
    // stays held until unLock.
    private final Set<String> locks = ConcurrentHashMap.newKeySet();

    private final Map<String, Object> store;

    private final CachePersist persist;

    private ValueSerializer serializer;

    private InnerCache(int size, CachePersist persist) {
        this.persist = persist;
        // The true flag selects access order, so each get or put moves the entry to the end and
        // the eldest is the least recently used. The map is wrapped as synchronized, and the
        // methods below lock on that same object to make multi-step changes atomic.
        this.store = Collections.synchronizedMap(new LinkedHashMap<String, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                // Runs after each insertion: with size 2, putting a third key evicts the eldest
                // and also drops its deadline, so expireAt holds no keys that are gone.
                if (size() > size) {
                    expireAt.remove(eldest.getKey());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The store itself, without expiry checks.
     */
    public Map<String, Object> ops() {
        return store;
    }

    public ValueSerializer getSerializer() {
        return serializer;
    }

    public void setSerializer(ValueSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * The stored text, or null when the key is missing or has expired (it is dropped then).
     */
    private Object live(String key) {
        // The deadline check and the removal happen under the store's lock so no write can slip
        // between them; the get also counts as a use for eviction order.
        synchronized (store) {
            Long expire = expireAt.get(key);
            // A deadline equal to now already counts as expired: written at t with 50 ms, a read
            // at t+50 gives null.
            if (expire != null && expire <= System.currentTimeMillis()) {
                store.remove(key);
                expireAt.remove(key);
                return null;
            }
            return store.get(key);
        }
    }

    @Override
    public Object getCache(String key) throws NoCacheException {
        Object sources = live(key);
        return sources == null ? null : serializer.decode(sources);
    }

    @Override
    public Object getCache(String key, Class<?> type) throws NoCacheException {
        Object sources = live(key);
        return sources == null ? null : serializer.decode(sources, type);
    }

    @Override
    public boolean setCache(String key, Object value) {
        synchronized (store) {
            store.put(key, value);
            // Clears any earlier deadline, so rewriting a key without a time makes it permanent.
            expireAt.remove(key);
        }
        save();
        return true;
    }

    @Override
    public boolean setCache(String key, Object value, Long time, TimeUnit timeUnit) {
        synchronized (store) {
            store.put(key, value);
            // The deadline is fixed at write time, e.g. 1 minute gives now plus 60000 ms.
            expireAt.put(key, System.currentTimeMillis() + timeUnit.toMillis(time));
        }
        save();
        return true;
    }

    @Override
    public int deleteCache(String... keys) throws NoCacheException {
        int count = 0;
        synchronized (store) {
            for (String key : keys) {
                // Only a live entry is counted, so three keys of which one is missing give 2.
                // live() already drops an expired entry; the removals below cover the rest.
                if (live(key) != null) {
                    count++;
                }
                store.remove(key);
                expireAt.remove(key);
            }
        }
        save();
        return count;
    }

    @Override
    public Set<String> keys(Set<String> prefix) {
        long now = System.currentTimeMillis();
        synchronized (store) {
            // A key passes if it starts with any prefix (an empty prefix matches all) and its
            // deadline is still ahead, with no deadline meaning never. An empty prefix set gives
            // an empty result.
            return store.keySet().stream()
                    .filter(key -> prefix.stream().anyMatch(key::startsWith))
                    .filter(key -> expireAt.getOrDefault(key, Long.MAX_VALUE) > now)
                    .collect(Collectors.toSet());
        }
    }

    @Override
    public boolean tryLock(String key) {
        // add answers false when the name is already held, so only one caller at a time gets true.
        return locks.add(key);
    }

    @Override
    public void unLock(String key) {
        locks.remove(key);
    }

    // The persister gets the live maps under the store's lock, so no write changes them mid-save;
    // with no persister, data stays in memory only.
    private void save() {
        if (persist != null) {
            synchronized (store) {
                persist.persist(store, expireAt);
            }
        }
    }

    public static class Builder {
        private CacheLoad load;
        private int size = Integer.MAX_VALUE;
        private CachePersist persist;

        public Builder load(CacheLoad load) {
            this.load = load;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder persist(CachePersist persist) {
            this.persist = persist;
            return this;
        }

        public InnerCache build() {
            InnerCache cache = new InnerCache(size, persist);
            if (load != null) {
                // The loader writes straight into the maps before the cache is returned. The
                // serializer is not set here and must be set before any read.
                load.load(cache.store, cache.expireAt);
            }
            return cache;
        }
    }
}
