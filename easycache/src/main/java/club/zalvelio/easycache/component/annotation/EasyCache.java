package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开启方法缓存
 * @see Remove
 * @see Context
 * @see ProxyCache
 * @see Param
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EasyCache {

    // Same defaults as Module and MethodName; a methodName left at its placeholder means class
    // name plus method name is used.
    String module() default "ky-cache";

    /**
     * 方法的唯一标识，空/默认值时使用 类名+方法名
     */
    String methodName() default "$_&";

    /**
     *  方法缓存过期时间
     */
    Expire[] expire() default {};

    /**
     * 方法执行异常处理
     * @see InvokeException
     */
    InvokeException[] exception() default {};

    /**
     * 缓存更新
     * 清除缓存
     * @see Remove
     */
    Remove[] removes() default {};

    /**
     * 构建缓存key所需参数
     * @see Param
     */
    Param[] params() default {};

    /**
     * 构建缓存key所需上下文参数
     * @see Context
     */
    Context[] context() default {};

    /**
     * 是方法直接使用缓存(走代理)
     */
    boolean cache() default false;
}
