/*
 * Drives the method cache over a local engine, with the GSON serializer set on both. The first
 * test stores a value through a key and reads it back by its text. The second has two threads ask
 * for one key at once and checks that the one arriving during a load gets the loaded value.
 */
package club.zalvelio.easycache.method;

import club.zalvelio.easycache.cache.inner.InnerCache;
import club.zalvelio.easycache.component.handler.Serializer;
import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class MethodEasyCacheTest {

    private final InnerCache inner = new InnerCache.Builder().build();
    private final MethodEasyCache cache = new MethodEasyCache();

    MethodEasyCacheTest() {
        inner.setSerializer(Serializer.GSON);
        cache.setDatabase(inner);
        cache.setSerializer(Serializer.GSON);
    }

    @Test
    void listsStoredKeysAndReadsAStoredValue() {
        EasyCacheKey key = new DefaultEasyCacheKey.Builder().setModule("m").setMethodName("get").addPram("id", 7).build();
        cache.setCache(key, 42, 1, TimeUnit.MINUTES);
        // Written to the engine directly under another module, so keys("m:") must leave it out.
        inner.setCache("other:get&{\"id\":1}", "1");

        assertThat(cache.keys(Set.of("m:"))).singleElement()
                .satisfies(k -> assertThat(k.getKey()).isEqualTo("m:get&{\"id\":7}"));
        assertThat(cache.getCache("m:get&{\"id\":7}", Integer.class)).isEqualTo(42);
        // A blank string is refused with SerializeException rather than returned as text.
        assertThatThrownBy(() -> cache.decode(" ")).isInstanceOf(SerializeException.class);
    }

    @Test
    void aCallerThatWaitedWhileAnotherLoadedGetsTheLoadedValue() throws Exception {
        EasyCacheKey key = new DefaultEasyCacheKey.Builder().setModule("m").setMethodName("slow").addPram("id", 1).build();
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ProxyMethod slow = new ProxyMethod();
        slow.setCurrentMethod(() -> {
            loading.countDown();
            release.await();
            return 42;
        });
        ProxyMethod other = new ProxyMethod();
        other.setCurrentMethod(() -> 43);
        AtomicReference<Object> waited = new AtomicReference<>();

        Thread first = new Thread(() -> cache.getCache(key, slow));
        first.start();
        // Waits until the first thread is inside its load, so the second surely arrives during it.
        loading.await();
        Thread second = new Thread(() -> waited.set(cache.getCache(key, other)));
        second.start();
        // Blocked on the lock after its own read missed.
        while (second.getState() != Thread.State.BLOCKED) {
            Thread.sleep(10);
        }
        // The load is let finish only once the second thread is blocked on the lock; arriving
        // later, it would just read the stored value.
        release.countDown();
        first.join();
        second.join();
        // 42, not 43: once it gets the lock, the second caller finds the first caller's value and
        // does not run its own method.
        assertThat(waited.get()).isEqualTo(42);
    }
}
