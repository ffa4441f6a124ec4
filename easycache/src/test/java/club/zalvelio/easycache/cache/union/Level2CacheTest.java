/*
 * Runs the two-level cache, a local engine in front of Redis, against a live server, observing it
 * only through keys. These are node&<module> in the local store, node&<module>&<n> in Redis, and
 * messages named async&<module>&<node>&del&<n>. The first test expects a registered node to remove
 * only messages addressed to its own number, and nothing after repeal. The second expects a node
 * restarted from a saved local store to register under the next number. Waits poll with a bound
 * rather than sleeping a fixed time.
 */
package club.zalvelio.easycache.cache.union;

import club.zalvelio.easycache.cache.inner.InnerCache;
import club.zalvelio.easycache.cache.redis.RedisCache;
import club.zalvelio.easycache.component.handler.Serializer;

import com.github.houbb.cache.core.support.load.CacheLoads;
import com.github.houbb.cache.core.support.persist.CachePersists;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Needs the Redis server at 127.0.0.1:6379; the module is named per run.
 */
class Level2CacheTest {

    @Test
    void aNodeTakesOnlyItsOwnMessagesAndRepealStopsIt() throws InterruptedException {
        String module = "test-" + UUID.randomUUID();
        InnerCache inner = new InnerCache.Builder().build();
        inner.setSerializer(Serializer.GSON);
        Level2Cache level2 = new Level2Cache(inner,
                new RedisCache.Builder().serializer(Serializer.GSON).host("127.0.0.1").port(6379).build());
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            level2.register(module);
            // Polls up to 50 × 100 ms, about 5 s, reading the store directly through ops() until
            // the registration appears.
            for (int i = 0; i < 50 && inner.ops().get("node&" + module) == null; i++) {
                Thread.sleep(100);
            }
            assertThat(jedis.exists("node&" + module + "&1")).isTrue();
            // Node 1 takes the messages to node 1 and leaves those to node 10.
            jedis.setex("async&" + module + "&10&del&1", 30, "k");
            // Node 10 was chosen because its number begins with 1, so a prefix match would take
            // its message too.
            jedis.setex("async&" + module + "&1&del&1", 30, "k");
            // Up to 80 × 100 ms, about 8 s, for node 1 to take and remove its message.
            for (int i = 0; i < 80 && jedis.exists("async&" + module + "&1&del&1"); i++) {
                Thread.sleep(100);
            }
            assertThat(jedis.exists("async&" + module + "&1&del&1")).isFalse();
            assertThat(jedis.exists("async&" + module + "&10&del&1")).isTrue();

            level2.repeal(module);
            for (int i = 0; i < 50 && inner.ops().get("node&" + module) != null; i++) {
                Thread.sleep(100);
            }
            assertThat(jedis.keys("node&" + module + "&*")).isEmpty();
            // A repealed node syncs no more.
            jedis.setex("async&" + module + "&1&del&2", 30, "k");
            // A fixed 3.5 s gives a still-syncing node time to take the message; the key must
            // remain.
            Thread.sleep(3500);
            assertThat(jedis.exists("async&" + module + "&1&del&2")).isTrue();
            jedis.del("async&" + module + "&10&del&1", "async&" + module + "&1&del&2");
            jedis.del("node&" + module);
        }
    }

    @Test
    void aNodeStartedAgainOnItsSavedFileRegistersAnew(@TempDir Path dir) throws InterruptedException {
        String module = "test-" + UUID.randomUUID();
        String file = dir.resolve("inner.rdb").toString();
        RedisCache redis = new RedisCache.Builder().serializer(Serializer.GSON).host("127.0.0.1").port(6379).build();
        InnerCache inner = new InnerCache.Builder().persist(CachePersists.dbJson(file)).build();
        new Level2Cache(inner, redis).register(module);
        for (int i = 0; i < 50 && inner.ops().get("node&" + module) == null; i++) {
            Thread.sleep(100);
        }
        // Any write saves the store, the registration with it.
        inner.setCache("k", "1");

        // This instance starts on the store loaded from the file, so the first registration is
        // already present; it must still register, as node 2.
        new Level2Cache(new InnerCache.Builder().load(CacheLoads.dbJson(file)).build(), redis).register(module);
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            for (int i = 0; i < 50 && !jedis.exists("node&" + module + "&2"); i++) {
                Thread.sleep(100);
            }
            assertThat(jedis.exists("node&" + module + "&2")).isTrue();
            jedis.del("node&" + module, "node&" + module + "&1", "node&" + module + "&2");
        }
    }
}
