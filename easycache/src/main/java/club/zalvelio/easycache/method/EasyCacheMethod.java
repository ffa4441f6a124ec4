package club.zalvelio.easycache.method;

/**
 * 方法封装
 */
public interface EasyCacheMethod<T> {
    /**
     * 执行方法
     *
     * @return
     */
    Object invoke(T invocation);
}
