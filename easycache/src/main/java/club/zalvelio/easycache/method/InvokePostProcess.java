package club.zalvelio.easycache.method;

/**
 * Same simple name as the key package's InvokePostProcess but a different contract: it decides
 * whether the method runs at all.
 */
public interface InvokePostProcess {
    /**
     *
     * 方法执行之前 后处理器
     *
     * @return true 执行方法 false 不执行方法
     */
    boolean postProcessBeforeInvoke();

    /**
     * 方法执行之后，方法执行结束后方法返回值处理
     *
     * @return
     */
    Object postProcessAfterInvoke();
}
