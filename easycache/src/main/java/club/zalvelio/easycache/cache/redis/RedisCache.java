/*
 * Stores string values in Redis, borrowing a pooled connection for each command through execute.
 * Reads decode the text with the serializer and give null for a missing key. Writes expect a value
 * already encoded as a String. A lock is a key set with NX and a 60 s expiry, and unLock deletes
 * it. Ops exposes the raw commands, and the engine's own reads, deletes and listings go through
 * it, sharing the one pool.
 */
package club.zalvelio.easycache.cache.redis;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.exception.NoCacheException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.params.SetParams;

/**
 * Redis engine over a Jedis pool. Values are stored as the text they arrive in.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RedisCache extends CacheAdapter {

    private final JedisPool pool;

    private final ValueSerializer serializer;

    private final Ops ops = new Ops();

    private RedisCache(JedisPool pool, ValueSerializer serializer) {
        this.pool = pool;
        this.serializer = serializer;
    }

    /**
     * The Redis commands the level2 engine uses directly.
     */
    public Ops ops() {
        return ops;
    }

    // try-with-resources closes the connection, handing it back to the pool even when the command
    // throws.
    private <R> R execute(Function<Jedis, R> command) {
        try (Jedis jedis = pool.getResource()) {
            return command.apply(jedis);
        }
    }

    @Override
    public Object getCache(String key) throws NoCacheException {
        String sources = ops.get(key);
        return sources == null ? null : serializer.decode(sources);
    }

    @Override
    public Object getCache(String key, Class<?> type) throws NoCacheException {
        String sources = ops.get(key);
        return sources == null ? null : serializer.decode(sources, type);
    }

    @Override
    public boolean setCache(String key, Object value) {
        // value must be a String or the cast throws ClassCastException. A plain SET sets no expiry
        // and clears any the key had; Jedis answers "OK" on success.
        return "OK".equals(execute(jedis -> jedis.set(key, (String) value)));
    }

    @Override
    public boolean setCache(String key, Object value, Long time, TimeUnit timeUnit) {
        // PSETEX takes milliseconds, so 10 s is sent as 10000 and the server expires the key.
        return "OK".equals(execute(jedis -> jedis.psetex(key, timeUnit.toMillis(time), (String) value)));
    }

    @Override
    public int deleteCache(String... keys) throws NoCacheException {
        // DEL answers how many of the keys existed, so two present keys and one missing give 2.
        return (int) ops.del(keys);
    }

    @Override
    public Set<String> keys(Set<String> prefix) {
        // Each prefix becomes a glob such as test:x:*, and the matches of all globs are merged.
        return ops.scan(prefix.stream().map(p -> p + "*").collect(Collectors.toSet()));
    }

    /**
     * Sets the key only if it is absent, with a 60 s expiry, in one command.
     */
    @Override
    public boolean tryLock(String key) {
        // The value is only the time of locking. NX makes SET answer null instead of OK when the
        // key exists, and the 60 s expiry frees a lock that is never unlocked.
        String value = String.valueOf(System.currentTimeMillis());
        return "OK".equals(execute(jedis -> jedis.set(key, value, SetParams.setParams().nx().ex(60))));
    }

    @Override
    public void unLock(String key) {
        // Deletes the key whatever value it holds.
        ops.del(key);
    }

    public class Ops {
        public String get(String key) {
            return execute(jedis -> jedis.get(key));
        }

        public long del(String... keys) {
            // Redis rejects DEL with no keys, so an empty call answers 0 without a round trip.
            return keys.length == 0 ? 0 : execute(jedis -> jedis.del(keys));
        }

        public Set<String> keys(String pattern) {
            return execute(jedis -> jedis.keys(pattern));
        }

        /**
         * @return seconds to live, -1 for none, -2 for a missing key
         */
        public long ttl(String key) {
            return execute(jedis -> jedis.ttl(key));
        }

        public Long incr(String key) {
            return execute(jedis -> jedis.incr(key));
        }

        /**
         * @return the keys matching any of the patterns
         */
        public Set<String> scan(Set<String> patterns) {
            Set<String> keys = new HashSet<>();
            // The set merges results, so a key matching two patterns appears once.
            patterns.forEach(pattern -> keys.addAll(keys(pattern)));
            return keys;
        }
    }

    public static class Builder {
        private ValueSerializer serializer;
        private JedisPoolConfig config = new JedisPoolConfig();
        private String host = Protocol.DEFAULT_HOST;
        private int port = Protocol.DEFAULT_PORT;
        private String password;

        public Builder serializer(ValueSerializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder config(JedisPoolConfig config) {
            this.config = config;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public RedisCache build() {
            // Protocol.DEFAULT_TIMEOUT is used for the connections; a null password connects
            // without authenticating.
            return new RedisCache(new JedisPool(config, host, port, Protocol.DEFAULT_TIMEOUT, password), serializer);
        }
    }
}
