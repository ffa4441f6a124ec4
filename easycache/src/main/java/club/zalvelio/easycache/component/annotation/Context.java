/*
 * Runtime annotation for methods or parameters. It names a context entry by name and type, and
 * func names the method to call, "get" by default.
 */
package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Context {
    Class<?> type();

    /**
     * 注入实例及方法
     */
    String func() default "get";

    /**
     * 上下文名称
     */
    String name();
}
