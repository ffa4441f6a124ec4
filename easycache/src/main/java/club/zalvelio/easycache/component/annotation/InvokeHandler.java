package club.zalvelio.easycache.component.annotation;

import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法执行控制
 *    该注解优先于 {@link ProxyCacheInvokePostProcess}
 * @see ProxyCacheInvokePostProcess
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InvokeHandler {
    /**
     * @return 处理器类型
     * @see ProxyCacheInvokePostProcess
     */
    Class<? extends ProxyCacheInvokePostProcess> value();
    /**
     * 是否方法前后机制全局使用
     * @return 默认false
     */
    boolean overall() default false;

}
