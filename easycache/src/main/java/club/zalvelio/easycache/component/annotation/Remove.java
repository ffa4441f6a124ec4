package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 缓存更新
 *   重置过期时间相当于缓存更新
 *   清除缓存
 * @see EasyCache#removes()
 * @see EasyCacheModule#removes()
 * @see AbstractEasyCacheKey#getRemoves()
 * @see RemoveCacheEasyCacheKey
 */
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Removes.class)
public @interface Remove {

    /**
     * methodName has no default, so each Remove must name the target; module defaults like
     * EasyCache.module.
     */
    String module() default "ky-cache";

    String methodName();

    Param[] prams() default {};
}
