package club.zalvelio.easycache.key;

import club.zalvelio.easycache.component.PostProcess;

/**
 * Ordering contract: the before hook runs before the key exists, the after hook runs once
 * annotation attributes are applied. The returned key replaces the one passed in.
 */
public interface InvokePostProcess<T> extends PostProcess {

    /**
     * 在得到 CacheKey之前对 注解参数处理
     * @param invocation
     */
    void postProcessBeforeEasyCacheKey(T invocation);

    /**
     * 在得到 CacheKey之后以及添加了 注解属性 对 Key 处理
     * @param invocation
     * @return
     */
    EasyCacheKey postProcessAfterEasyCacheKey(T invocation, EasyCacheKey key);
}
