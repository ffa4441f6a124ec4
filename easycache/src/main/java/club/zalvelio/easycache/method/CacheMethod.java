package club.zalvelio.easycache.method;

import java.lang.reflect.Method;

/**
 * 方法 切面封装
 */
public interface CacheMethod {
    /**
     * @return 切面方法
     */
    Method getMethod();

    /**
     * @return 执行方法
     * @throws Throwable
     */
    Object proceed() throws Throwable;

    /**
     * @return 方法参数
     */
    Object[] getArguments();
}
