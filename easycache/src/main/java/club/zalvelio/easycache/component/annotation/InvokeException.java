package club.zalvelio.easycache.component.annotation;

import club.zalvelio.easycache.component.ExceptionFilter;
import club.zalvelio.easycache.component.ResultConverter;
import club.zalvelio.easycache.component.handler.IgnoreExceptionHandler;
import club.zalvelio.easycache.component.handler.OriginalResultConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可控异常方法过滤
 *
 * 默认所有异常不发生缓存结果更新、缺省异常不影响方法本身的执行
 *
 * @see ExceptionFilter
 * @see ResultConverter
 * @see IgnoreExceptionHandler
 * @see OriginalResultConverter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface InvokeException {
    /**
     * 异常过滤真实处理器
     * @return true允许发生缓存更新(清除缓存直接本次方法原样将结果返回),false不执行缓存清除
     */
    Class<? extends ExceptionFilter> filter() default IgnoreExceptionHandler.class;

    /**
     * 结果转换
     */
    Class<? extends ResultConverter> result() default OriginalResultConverter.class;
}
