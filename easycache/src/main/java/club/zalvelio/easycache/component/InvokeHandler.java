package club.zalvelio.easycache.component;

/**
 * 方法执行器
 */
public interface InvokeHandler {
    /**
     * 方法执行器
     * @return 执行结果
     */
    Object invoke() throws Throwable;
}
