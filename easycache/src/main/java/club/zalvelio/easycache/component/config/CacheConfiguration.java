/*
 * Holds process-wide settings in one static ConcurrentHashMap that every caller shares; that map
 * throws NullPointerException for a null key, and for a null value given to set.
 */
package club.zalvelio.easycache.component.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheConfiguration {
    private static Map<String, Object> config = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return config.get(key);
    }

    public static Object getOrDefault(String key, Object def) {
        return config.getOrDefault(key, def);
    }

    public static void set(String key, Object value) {
        config.put(key, value);
    }

    public static boolean contains(String key) {
        return config.containsKey(key);
    }
}
