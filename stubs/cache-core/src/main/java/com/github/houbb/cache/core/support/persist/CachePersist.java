// Stand-in for com.github.houbb:cache-core, which the registry does not serve (see stubs/ in README.md).
package com.github.houbb.cache.core.support.persist;

import java.util.Map;

/**
 * Saves a cache's entries and their expiry times (epoch millis; none for entries that do not expire).
 */
public interface CachePersist {
    void persist(Map<String, Object> values, Map<String, Long> expireAt);
}
