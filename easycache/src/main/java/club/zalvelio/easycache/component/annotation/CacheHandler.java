package club.zalvelio.easycache.component.annotation;

import club.zalvelio.easycache.component.CachePostProcess;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法执行出结果获取到将缓存时,前后置处理
 * 可单方法生效或全局生效
 * @see CachePostProcess
 * @see ExceptionCacheHandler
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface CacheHandler {
    /**
     * @return 处理器类型
     * @see ExceptionCacheHandler
     */
    Class<? extends CachePostProcess> value();

    /**
     * 是否方法前后机制全局使用
     * @return 默认false
     */
    boolean overall() default false;
}
