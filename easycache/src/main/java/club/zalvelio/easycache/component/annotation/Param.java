package club.zalvelio.easycache.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法参数列表获取注解
 * 标记验证方法参数是否需要参与缓存方法的key构建
 * 可以指定标记的方法参数类型
 * @see  EasyCache#params()
 *
 * 当用于参数时，会依据注解绑定的属性用以缓存参数，不会混淆参数位置
 */
@Target({ElementType.METHOD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    /**
     * 上下文注入参数引用名称
     */
    String name() default "$_&";

    /**
     * 引用已定义参数引用
     */
    String value() default "$_&";

    /**
     * 正则式
     */
    String ref() default "$_&";

    /**
     * 对象类型
     */
    Class<?> type() default String.class;
}
