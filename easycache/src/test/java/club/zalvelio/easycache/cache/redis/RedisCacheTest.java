/*
 * Runs the Redis engine against a live server, with every key under a prefix holding a random UUID
 * so runs do not see each other's keys. It checks the NX lock and its expiry, and writing, prefix
 * listing, typed reads and counted deletion.
 */
package club.zalvelio.easycache.cache.redis;

import club.zalvelio.easycache.component.handler.Serializer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Needs the Redis server at 127.0.0.1:6379; keys are named per run.
 */
class RedisCacheTest {
    private final RedisCache cache = new RedisCache.Builder().serializer(Serializer.GSON).host("127.0.0.1").port(6379).build();
    private final String prefix = "test:" + UUID.randomUUID() + ":";

    @Test
    void heldLockRefusesUntilUnlocked() {
        assertThat(cache.tryLock(prefix + "lock")).isTrue();
        assertThat(cache.tryLock(prefix + "lock")).isFalse();
        // The lock key carries the 60 s expiry set by tryLock, so its remaining seconds fall
        // between 1 and 60.
        assertThat(cache.ops().ttl(prefix + "lock")).isBetween(1L, 60L);
        cache.unLock(prefix + "lock");
        assertThat(cache.tryLock(prefix + "lock")).isTrue();
        cache.unLock(prefix + "lock");
    }

    @Test
    void deleteCountsAndMissingKeyGivesNull() {
        cache.setCache(prefix + "a", "{\"n\":1}");
        cache.setCache(prefix + "b", "2", 10L, TimeUnit.SECONDS);
        assertThat(cache.keys(Set.of(prefix))).containsExactlyInAnyOrder(prefix + "a", prefix + "b");
        assertThat(cache.getCache(prefix + "b", Integer.class)).isEqualTo(2);
        // c was never written, so DEL counts only a and b.
        assertThat(cache.deleteCache(prefix + "a", prefix + "b", prefix + "c")).isEqualTo(2);
        assertThat(cache.getCache(prefix + "a")).isNull();
        assertThat(cache.getCache(prefix + "a", String.class)).isNull();
    }
}
