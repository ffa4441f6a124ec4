/*
 * Tests RedisCache against a local Redis server. One test drives the adapter directly through set,
 * typed read, key listing, locking and delete. The other puts it under MethodEasyCache to show
 * that a missing key loads the method once and is then served from Redis. Keys start with a random
 * prefix so runs don't collide. The connection factory is started in each test and destroyed after
 * it.
 */
package club.zalvelio.easycache.core.adapter;

import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.handler.Serializer;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.MethodEasyCache;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The adapter over Spring's RedisTemplate, against 127.0.0.1:6379; keys are named per run.
 */
class RedisCacheTest {
    private final JedisConnectionFactory factory = new JedisConnectionFactory(new RedisStandaloneConfiguration("127.0.0.1", 6379));
    private final String prefix = "test:" + UUID.randomUUID() + ":";

    @AfterEach
    void close() {
        // Releases the connections after each test; JUnit creates the factory anew for every test
        // instance.
        factory.destroy();
    }

    @Test
    void storesReadsDeletesLocksAndListsKeys() {
        // The factory must be initialised before a template can connect.
        factory.afterPropertiesSet();
        StringRedisTemplate template = new StringRedisTemplate(factory);
        RedisCache cache = new RedisCache(template);

        // Values are passed as already encoded text, since the adapter casts them to String.
        cache.setCache(prefix + "a", "{\"n\":1}", 30L, TimeUnit.SECONDS);
        cache.setCache(prefix + "b", "7");
        // The TTL, reported in seconds, must be at least 1 and no more than the 30 set.
        assertThat(template.getExpire(prefix + "a")).isBetween(1L, 30L);
        // Decoded with Gson into the given type: the text 7 becomes Integer 7.
        assertThat(cache.getCache(prefix + "b", Integer.class)).isEqualTo(7);
        // Both patterns match a, and the set result keeps each key once.
        assertThat(cache.keys(Set.of(prefix + "a*", prefix + "*"))).containsExactlyInAnyOrder(prefix + "a", prefix + "b");

        assertThat(cache.tryLock(prefix + "lock")).isTrue();
        // The key is still present, so a second attempt fails; unLock then deletes it.
        assertThat(cache.tryLock(prefix + "lock")).isFalse();
        cache.unLock(prefix + "lock");

        // c was never set, so only two deletions are counted.
        assertThat(cache.deleteCache(prefix + "a", prefix + "b", prefix + "c")).isEqualTo(2);
    }

    @Test
    void missingKeyLoadsOnceUnderMethodEasyCache() throws Exception {
        factory.afterPropertiesSet();
        MethodEasyCache cache = new MethodEasyCache();
        cache.setDatabase(new RedisCache(new StringRedisTemplate(factory)));
        cache.setSerializer(Serializer.GSON);
        cache.setCachePostProcesses(new CachePostProcess[0]);
        // Using the random prefix as the module keeps this key unique to the run.
        EasyCacheKey key = new DefaultEasyCacheKey.Builder().setModule(prefix).setMethodName("length").addPram("s", "ab").build();
        // String.length serves only as the Method the invocation reports; it is never called.
        Method method = String.class.getMethod("length");
        AtomicInteger runs = new AtomicInteger();
        CacheMethod invocation = new CacheMethod() {
            public Method getMethod() {
                return method;
            }

            public Object proceed() {
                // The first run returns 2 and a second would return 3, so 2 on both calls means
                // the second came from Redis.
                return runs.incrementAndGet() + 1;
            }

            public Object[] getArguments() {
                return new Object[0];
            }
        };

        assertThat(cache.getCache(key, invocation)).isEqualTo(2);
        assertThat(cache.getCache(key, invocation)).isEqualTo(2);
        assertThat(runs).hasValue(1);
        // Removes the entry from Redis after the test.
        cache.deleteCache(key);
    }
}
