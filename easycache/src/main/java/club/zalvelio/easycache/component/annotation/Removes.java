/*
 * Container for repeated @Remove on a method. Remove names this type in @Repeatable, so several
 * Remove annotations collect in value().
 */
package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可多个缓存更新
 * @see Remove
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Removes {
    Remove[] value();
}
