/*
 * Checks the basic start-up path. With default settings, @EasyCache calls are cached and their
 * keys land in the JSON file at the Inner path, and an unknown engine or serializer name stops the
 * application. storedKeys, also used by the other application tests, reads that file back through
 * the cache library's JSON loader, which fills a value map and an expiry map.
 */
package club.zalvelio.easycache.app;

import club.zalvelio.easycache.core.config.Inner;
import club.zalvelio.easycache.exception.InitException;
import club.zalvelio.easycache.exception.SerializeException;

import com.github.houbb.cache.core.support.load.CacheLoads;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The starter configures itself and @EasyCache caches a call.
 */
@SpringBootTest
class EasyCacheStartTest {
    @Autowired
    CacheService service;
    @Autowired
    Inner inner;

    /**
     * The keys the inner engine saved to its file.
     */
    static Set<String> storedKeys(Inner inner) {
        Map<String, Object> values = new HashMap<>();
        // Expiry times go into a throwaway map; only the key names are returned.
        CacheLoads.dbJson(inner.getPath()).load(values, new HashMap<>());
        return values.keySet();
    }

    @Test
    void equalCallIsServedFromCacheAndOtherArgumentsGetTheirOwnEntry() {
        int before = service.runs();
        String first = service.find("start-1");
        // The same argument gives the same result and no new run; a different argument runs again
        // and differs, because the count is part of the result.
        assertThat(service.find("start-1")).isEqualTo(first);
        assertThat(service.runs()).isEqualTo(before + 1);
        assertThat(service.find("start-2")).isNotEqualTo(first);
        assertThat(service.runs()).isEqualTo(before + 2);
        assertThat(storedKeys(inner)).contains("svc:find&{\"id\":\"start-1\"}", "svc:find&{\"id\":\"start-2\"}");
    }

    @Test
    void moduleAndMethodNameAnnotationsNameTheKey() {
        service.named("start-3");
        assertThat(storedKeys(inner)).contains("mod:renamed&{\"id\":\"start-3\"}");
    }

    @Test
    void unknownEngineOrSerializerFailsTheStart() {
        // Spring wraps failures raised while the context is created, so the named exception is
        // expected as the root cause.
        assertThatThrownBy(() -> TestApplication.start("easycache.engine.module=bogus"))
                .hasRootCauseInstanceOf(InitException.class);
        assertThatThrownBy(() -> TestApplication.start("easycache.engine.serializer=bogus"))
                .hasRootCauseInstanceOf(SerializeException.class);
    }
}
