/*
 * Runtime method annotation for a method identifier. Its default string is the same one
 * EasyCache.methodName uses.
 */
package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法的唯一标识，空/默认值时使用 类名+方法名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodName {
    String value() default "$_&";
}
