/*
 * Checks that two level2 nodes sharing one Redis pass writes and removals to each other. Node
 * registrations appear as node&svc&* keys. A value written on A shows up in B's inner file and in
 * Redis with a TTL. An @Remove on A makes B run its body again. Propagation is asynchronous, so
 * the checks poll with within.
 */
package club.zalvelio.easycache.app;

import club.zalvelio.easycache.core.config.Inner;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import redis.clients.jedis.Jedis;

import static club.zalvelio.easycache.app.EasyCacheStartTest.storedKeys;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Two nodes of one module on the level2 engine, one Redis at 127.0.0.1:6379.
 */
class Level2EngineTest {

    /**
     * Returns true as soon as the condition holds, checking every 100 ms; it gives up with false
     * once millis have passed after a failed check.
     */
    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    @Test
    void writesAndRemovalsReachTheOtherNode() throws InterruptedException {
        String id = UUID.randomUUID().toString();
        String key = "svc:find&{\"id\":\"" + id + "\"}";
        String[] level2 = {"easycache.engine.module=level2", "easycache.redis.host=127.0.0.1"};
        try (Jedis jedis = new Jedis("127.0.0.1", 6379);
             ConfigurableApplicationContext nodeA = TestApplication.start(level2);
             ConfigurableApplicationContext nodeB = TestApplication.start(level2)) {
            // Registrations already present, including leftovers, are counted first so that only
            // these two nodes are measured.
            Set<String> nodes = new HashSet<>(jedis.keys("node&svc&*"));
            CacheService a = nodeA.getBean(CacheService.class);
            CacheService b = nodeB.getBean(CacheService.class);
            // A first call on each node makes it register under svc, so two new keys are expected.
            a.find("warm-" + id);
            b.find("warm-" + id);
            assertThat(within(5000, () -> jedis.keys("node&svc&*").size() == nodes.size() + 2)).isTrue();
            Set<String> registered = jedis.keys("node&svc&*");
            registered.removeAll(nodes);

            String value = a.find(id);
            // B's inner file gaining the key shows that A's write reached B.
            assertThat(within(8000, () -> storedKeys(nodeB.getBean(Inner.class)).contains(key))).isTrue();
            assertThat(jedis.ttl(key)).isPositive();
            int runsOfB = b.runs();
            assertThat(b.find(id)).isEqualTo(value);
            // B's runs stay unchanged: it answers from its own copy.
            assertThat(b.runs()).isEqualTo(runsOfB);

            a.update(id);
            // Both nodes count their own runs, so B's new value may equal A's: B running again is the sign.
            assertThat(within(8000, () -> b.find(id) != null && b.runs() > runsOfB)).isTrue();
            assertThat(b.runs()).isEqualTo(runsOfB + 1);
            // Deletes only the registrations and entries this test created.
            jedis.del(registered.toArray(new String[0]));
            jedis.del(key, "svc:find&{\"id\":\"warm-" + id + "\"}");
        }
    }
}
