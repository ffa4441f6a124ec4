/*
 * After each cache step, registers the key's module with the cache's database when that database
 * is a Level2Cache; the interceptor never changes the pre decision.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.cache.union.Level2Cache;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;

public class ModuleRegisToRedisHandler implements ProxyCacheInvokePostProcess {

    @Override
    public boolean getCacheInterceptor(boolean pre, CacheMethod target, EasyCacheKey key) {
        return pre;
    }

    @SuppressWarnings("all")
    @Override
    public void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key) {
        // Other database types are left alone, so the handler does nothing unless a level-2 cache
        // is in use.
        if(cache.getDatabase() instanceof Level2Cache){
            ((Level2Cache)cache.getDatabase()).register(key.getModule());
        }
    }


}
