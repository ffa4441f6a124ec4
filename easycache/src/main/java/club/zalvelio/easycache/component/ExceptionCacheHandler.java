/*
 * Base CachePostProcess for method results that arrive as InvokeException values. Subclasses
 * decide whether such a result may be cached and what it is turned into. Before storing,
 * postProcessPreSetCache defers to filter for an InvokeException and allows any other result.
 * After storing, postProcessAfterSetCache logs a warning and returns unusualResultConversion's
 * value in place of the exception. postProcessBeforeSetCache does nothing.
 */
package club.zalvelio.easycache.component;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.method.CacheMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 方法执行异常后处理器
*  允许过滤不需要缓存的异常结果和异常处理结果转换为预期的结果后缓存
 */
public abstract class ExceptionCacheHandler implements CachePostProcess {
    private final static Logger log = LoggerFactory.getLogger(ExceptionCacheHandler.class);
    @Override
    public boolean postProcessPreSetCache(CacheMethod invocation,Object methodResult, Timer timer) {
        // A null methodResult fails instanceof, so it is allowed to be cached.
        if (methodResult instanceof InvokeException) {
            return filter(invocation,(InvokeException) methodResult);
        }
        return true;
    }

    /**
     * 过滤方法执行异常
     * @param methodResult 异常结果
     * @param invocation 方法包装类
     * @return 是否允许缓存
     */
    protected abstract boolean filter(CacheMethod invocation,InvokeException methodResult);

    @Override
    public Object postProcessAfterSetCache(CacheMethod invocation,Object methodResult, AbstractCache cache) {
        // Results that are not exceptions, null included, come back unchanged.
        if (methodResult instanceof InvokeException) {
            log.warn("方法：[{}] 异常监测 {}",invocation.getMethod().getName(),methodResult);
            return unusualResultConversion(invocation,(InvokeException) methodResult);
        }
        return methodResult;
    }

    @Override
    public void postProcessBeforeSetCache(CacheMethod invocation,Object methodResult, Timer timer){
    }

    /**
     * 将最终方法执行异常的结果转换为另一个形式的结果，返回值需与方法返回值一致
     * @param invocation 方法包装类
     * @param methodResult 异常结果
     * @return 转换后的结果
     */
    protected abstract Object unusualResultConversion(CacheMethod invocation,InvokeException methodResult);
}
