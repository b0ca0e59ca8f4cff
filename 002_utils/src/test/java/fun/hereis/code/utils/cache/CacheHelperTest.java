/*
 * Drives CacheHelper's static methods against a Guava LoadingCache of Optional values whose loader
 * counts its loads, fails or blocks on chosen keys, so each test can tell a cached value from a
 * fresh load.
 */
package fun.hereis.code.utils.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

class CacheHelperTest {

    /**
     * Shared by all keys, so a value's number is the overall load count, not a per-key count.
     */
    private final AtomicInteger loads = new AtomicInteger();
    private final CompletableFuture<Void> entered = new CompletableFuture<>();
    private final CompletableFuture<Void> release = new CompletableFuture<>();
    // "empty" 加载为空, "bad" 加载抛异常, "slow" 等release, 其它key加载为 key + 第几次加载
    private final LoadingCache<String, Optional<String>> cache = CacheBuilder.newBuilder()
            .build(CacheLoader.from(key -> {
                if (key.equals("bad")) {
                    throw new IllegalStateException(key);
                }
                if (key.equals("slow")) {
                    entered.complete(null);
                    release.join();
                }
                // The ternary increments only on the non-empty branch, so loading "empty" does not
                // advance the count.
                return key.equals("empty") ? Optional.empty() : Optional.of(key + loads.incrementAndGet());
            }));

    @Test
    void getOldIfNull() {
        cache.getUnchecked("a");
        // A non-null new value is returned in place of the cached a1.
        assertEquals(Optional.of("new"), CacheHelper.getOldIfNull(cache, "a", "new"));
        assertEquals(Optional.of("a1"), CacheHelper.getOldIfNull(cache, "a", null));
        assertEquals(Optional.empty(), CacheHelper.getOldIfNull(cache, "b", null));
    }

    @Test
    void refreshAllReloadsValuesAndDropsEmpty() {
        cache.getUnchecked("a");
        cache.getUnchecked("empty");
        CacheHelper.refreshAll(cache);
        // refreshAll reloaded a as the second load overall, giving a2.
        assertEquals(Optional.of("a2"), cache.asMap().get("a"));
        assertFalse(cache.asMap().containsKey("empty"));
    }

    @Test
    void getOrNull() {
        assertEquals("a1", CacheHelper.getOrNull(cache, "a"));
        assertNull(CacheHelper.getOrNull(cache, "bad"));
    }

    @Test
    void getNonblock() {
        assertEquals("a1", CacheHelper.getNonblock(cache, "a"));
        assertNull(CacheHelper.getNonblock(cache, "empty"));
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> CacheHelper.getNonblock(cache, "slow"));
        entered.join();
        // While the first load of slow is blocked, a second call returns null at once instead of
        // waiting.
        assertNull(CacheHelper.getNonblock(cache, "slow"));
        release.complete(null);
        // a1 took load 1 and empty took none, so slow's load is number 2; the later call gets it
        // from the cache.
        assertEquals("slow2", first.join());
        assertEquals("slow2", CacheHelper.getNonblock(cache, "slow"));
    }
}
