/*
 * Runs each engine in its own application context. The inner store is saved to a file named by a
 * random id and loaded at the next start. The redis engine is checked through Jedis for the stored
 * value and its time to live. The random id keeps keys and files apart across runs.
 */
package club.zalvelio.easycache.app;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import redis.clients.jedis.Jedis;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The inner engine across a restart, the redis engine against 127.0.0.1:6379.
 */
class EnginesTest {
    private final String id = UUID.randomUUID().toString();

    @Test
    void innerStoreIsLoadedAgainAtTheNextStart() {
        String path = "easycache.inner.path=target/inner-" + id + ".rdb";
        String first;
        try (ConfigurableApplicationContext context = TestApplication.start(path)) {
            first = context.getBean(CacheService.class).find(id);
        }
        try (ConfigurableApplicationContext context = TestApplication.start(path)) {
            CacheService service = context.getBean(CacheService.class);
            assertThat(service.find(id)).isEqualTo(first);
            // Zero runs on the new bean means the value came from the file the first context
            // wrote.
            assertThat(service.runs()).isZero();
        }
    }

    @Test
    void redisEngineStoresWithTimeToLiveAndServesEqualCalls() {
        try (ConfigurableApplicationContext context = TestApplication.start(
                "easycache.engine.module=redis", "easycache.redis.host=127.0.0.1");
             Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            CacheService service = context.getBean(CacheService.class);
            String first = service.find(id);
            String key = "svc:find&{\"id\":\"" + id + "\"}";
            // The stored text is the JSON form of the string result, hence the added quotes.
            assertThat(jedis.get(key)).isEqualTo("\"" + first + "\"");
            assertThat(jedis.ttl(key)).isPositive();
            assertThat(service.find(id)).isEqualTo(first);
            assertThat(service.runs()).isEqualTo(1);
            // Removes the key so repeated runs start clean.
            jedis.del(key);
        }
    }
}
