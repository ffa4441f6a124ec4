package club.zalvelio.easycache.method;

import club.zalvelio.easycache.cache.inner.InnerCache;
import club.zalvelio.easycache.component.handler.Serializer;
import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class MethodEasyCacheTest {

    @Test
    void listsStoredKeysAndReadsAStoredValue() {
        InnerCache inner = new InnerCache.Builder().build();
        inner.setSerializer(Serializer.GSON);
        MethodEasyCache cache = new MethodEasyCache();
        cache.setDatabase(inner);
        cache.setSerializer(Serializer.GSON);
        EasyCacheKey key = new DefaultEasyCacheKey.Builder().setModule("m").setMethodName("get").addPram("id", 7).build();
        cache.setCache(key, 42, 1, TimeUnit.MINUTES);
        inner.setCache("other:get&{\"id\":1}", "1");

        assertThat(cache.keys(Set.of("m:"))).singleElement()
                .satisfies(k -> assertThat(k.getKey()).isEqualTo("m:get&{\"id\":7}"));
        assertThat(cache.getCache("m:get&{\"id\":7}", Integer.class)).isEqualTo(42);
        assertThatThrownBy(() -> cache.decode(" ")).isInstanceOf(SerializeException.class);
    }
}
