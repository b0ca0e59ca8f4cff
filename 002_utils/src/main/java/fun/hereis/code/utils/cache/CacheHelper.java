/*
 * Wraps Guava LoadingCache lookups whose values are Optionals so callers get plain values or null
 * instead of exceptions. getNonblock and the shared cacheLoadingMap let only one thread load a
 * missing key while concurrent callers get null at once.
 */
package fun.hereis.code.utils.cache;

import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHelper {

    /**
     * Outer key is the cache's toString, inner key is the lookup key's toString; an inner entry
     * exists only while getNonblock is loading that key.
     */
    static ConcurrentHashMap<String, ConcurrentHashMap<String, Boolean>> cacheLoadingMap = new ConcurrentHashMap<>();

    /**
     * Gives priority to fresh data: a non-null data is returned wrapped; otherwise the cached
     * Optional for key is returned without triggering a load, else an empty Optional.
     */
    public static <T, K> Optional<T> getOldIfNull(LoadingCache<K, Optional<T>> cache, K key, T data) {
        Optional<T> cur = Optional.ofNullable(data);
        if (data != null) {
            return cur;
        }
        if (cache != null && cache.asMap().containsKey(key)) {
            return cache.asMap().get(key);
        }
        return cur;
    }

    /**
     * refresh entries holding a value, invalidate empty ones
     */
    public static <T> void refreshAll(LoadingCache<String, Optional<T>> cache) {
        if (cache == null) {
            return;
        }
        Map<String, Optional<T>> map = cache.asMap();
        for (String s : map.keySet()) {
            // Defaulting to empty covers a key removed between iteration and lookup, which then
            // gets invalidated rather than reloaded.
            if (map.getOrDefault(s, Optional.empty()).isPresent()) {
                cache.refresh(s);
            } else {
                cache.invalidate(s);
            }
        }
    }

    public static <T> T getOrNull(LoadingCache<String, Optional<T>> cache, String key) {
        try {
            return cache.get(key).orElse(null);
        } catch (Exception e) {
            // Any load failure is swallowed and reported as null, so null means either absent or
            // failed.
            System.out.println("load cache error " + key + e);
            return null;
        }
    }

    /**
     * returns null instead of waiting while another thread loads the key
     */
    public static <T, K> T getNonblock(LoadingCache<K, Optional<T>> cache, K key) {
        try {
            Optional<T> val = cache.getIfPresent(key);
            if (val == null) {
                // double lock
                ConcurrentHashMap<String, Boolean> loadingMap = cacheLoadingMap.get(cache.toString());
                // The second check inside the lock stops two first callers from each installing a
                // separate inner map and losing one's markers.
                if (loadingMap == null) {
                    synchronized (cache) {
                        loadingMap = cacheLoadingMap.get(cache.toString());
                        if (loadingMap == null) {
                            loadingMap = new ConcurrentHashMap<>();
                            cacheLoadingMap.put(cache.toString(), loadingMap);
                        }
                    }
                }
                Boolean loading = loadingMap.get(key.toString());
                if (loading == null) {
                    // Re-checking under the cache lock makes exactly one caller set the marker;
                    // others return null instead of blocking in cache.get.
                    synchronized (cache) {
                        loading = loadingMap.get(key.toString());
                        if (loading != null) {
                            // loading
                            return null;
                        } else {
                            loadingMap.put(key.toString(), true);
                        }
                    }
                    try {
                        val = cache.get(key);
                    } finally {
                        // Removing the marker in finally lets a later call retry after a failed
                        // load.
                        loadingMap.remove(key.toString());
                    }
                    // An empty Optional makes get throw, which the catch below turns into null.
                    return val.get();
                } else {
                    // loading
                    return null;
                }
            }
            return val.get();
        } catch (Exception e) {
            System.out.println("guava load getNonblock error {}" + key + e);
            return null;
        }
    }

}
