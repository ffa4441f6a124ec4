package club.zalvelio.easycache.proxy;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;

/**
 * Decides whether a method call goes through the cache and sees its result.
 */
public interface ProxyCacheInvokePostProcess extends InvokePostProcess<CacheMethod> {

    /**
     * @param pre the answer of the processor before
     * @return true reads the cache, false calls the original method
     */
    boolean getCacheInterceptor(boolean pre, CacheMethod target, EasyCacheKey key);

    /**
     * Runs after the call, cached or not, with its result.
     */
    void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key);

    @Override
    default void postProcessBeforeEasyCacheKey(CacheMethod invocation) {
    }

    @Override
    default EasyCacheKey postProcessAfterEasyCacheKey(CacheMethod invocation, EasyCacheKey key) {
        return key;
    }
}
