package club.zalvelio.easycache.component;

/**
 * 前后处理器基类
 * @see CacheProxy
 * @see CacheAware
 * @see ExceptionCacheHandler
 * @see MinRandomTimerPostProcess
 * @see DefaultProxyCacheConfig
 * @see AnnotationCacheCustomizationPostProcess
 */
public interface PostProcess {
}
