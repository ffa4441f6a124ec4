/*
 * Checks the local engine through its public methods: expiry on read and in listing, eviction of
 * the least recently used entry, prefix matching with the delete count, and the local lock. Each
 * test builds its own cache with the GSON serializer, since reads decode through it.
 */
package club.zalvelio.easycache.cache.inner;

import club.zalvelio.easycache.component.handler.Serializer;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class InnerCacheTest {

    private InnerCache cache(int size) {
        InnerCache cache = new InnerCache.Builder().size(size).build();
        cache.setSerializer(Serializer.GSON);
        return cache;
    }

    @Test
    void entryPastItsTimeToLiveIsGone() throws InterruptedException {
        InnerCache cache = cache(10);
        cache.setCache("short", "1", 50L, TimeUnit.MILLISECONDS);
        cache.setCache("long", "2", 1L, TimeUnit.MINUTES);
        // The stored text "1" decodes to the Integer 1 while still inside its 50 ms.
        assertThat(cache.getCache("short", Integer.class)).isEqualTo(1);
        Thread.sleep(100);
        assertThat(cache.getCache("short")).isNull();
        // The empty prefix matches every key, so this lists all entries still alive.
        assertThat(cache.keys(Set.of(""))).containsExactly("long");
    }

    @Test
    void leastRecentlyUsedLeavesWhenFull() {
        InnerCache cache = cache(2);
        cache.setCache("a", "1");
        cache.setCache("b", "2");
        // Reading a makes b the least recently used, so adding c with size 2 evicts b.
        cache.getCache("a");
        cache.setCache("c", "3");
        assertThat(cache.keys(Set.of("a", "b", "c"))).containsExactlyInAnyOrder("a", "c");
    }

    @Test
    void deleteCountsAndKeysMatchPrefixes() {
        InnerCache cache = cache(10);
        cache.setCache("m:x&1", "1");
        cache.setCache("m:y&2", "2");
        cache.setCache("n:x&3", "3");
        assertThat(cache.keys(Set.of("m:x", "n:"))).containsExactlyInAnyOrder("m:x&1", "n:x&3");
        // "missing" was never stored and adds nothing to the count.
        assertThat(cache.deleteCache("m:x&1", "m:y&2", "missing")).isEqualTo(2);
        assertThat(cache.getCache("m:y&2")).isNull();
    }

    @Test
    void heldLockRefusesUntilUnlocked() {
        InnerCache cache = cache(10);
        assertThat(cache.tryLock("LOCK_k")).isTrue();
        assertThat(cache.tryLock("LOCK_k")).isFalse();
        cache.unLock("LOCK_k");
        assertThat(cache.tryLock("LOCK_k")).isTrue();
    }
}
