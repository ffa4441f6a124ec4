package club.zalvelio.easycache.component;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.method.CacheMethod;

/**
 * 结果缓存后处理器
 *
* 方法的结果缓存到缓存器前后的处理
 */
public interface CachePostProcess extends PostProcess {
    /**
     * @param methodResult 方法结果
     * @param timer 过期时间
     * @param invocation 方法包装类
     */
    void postProcessBeforeSetCache(CacheMethod invocation, Object methodResult, Timer timer);

    /**
     * @param methodResult 方法结果
     * @param cache 缓存器
     * @param invocation 方法包装类
     * @return 处理后的结果
     */
    Object postProcessAfterSetCache(CacheMethod invocation, Object methodResult, AbstractCache cache);

    /**
     * @param methodResult 方法结果
     * @param timer 过期时间
     * @param invocation 方法包装类
     * @return 是否允许缓存，true将缓存结果,false将不缓存
     */
    default boolean postProcessPreSetCache(CacheMethod invocation, Object methodResult, Timer timer){
        // Default allows every result to be cached; override to return false and skip storing, as
        // ExceptionCacheHandler does for exception results.
        return true;
    }
}
