/*
 * Annotation giving a cache lifetime and a random factor. With no attributes set it yields 72
 * hours, which is three days, and a factor of 0.70.
 */
package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 方法结果需缓存的时间
 * 不含此注解的方法默认缓存3天
 *  此注解用于方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Expire {
    long time() default 72;

    TimeUnit unit() default TimeUnit.HOURS;

    /**
     * 缓存时间随机系数
     * 1-要缓存时间的系数
     */
    double factor() default 0.70;

}
