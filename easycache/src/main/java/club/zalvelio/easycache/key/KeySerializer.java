/*
 * Marks serializers for cache keys, adding nothing to CacheSerializer's contract.
 */
package club.zalvelio.easycache.key;

import club.zalvelio.easycache.cache.CacheSerializer;

public interface KeySerializer<Key> extends CacheSerializer<Key> {

}
