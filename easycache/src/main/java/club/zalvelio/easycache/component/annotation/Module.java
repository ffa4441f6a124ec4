/*
 * Runtime method annotation naming a cache module. Its default matches the module defaults of
 * EasyCache and Remove.
 */
package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Module {
    String value() default "ky-cache";
}
