/*
 * Exception policy that keeps no failure. Both filter overloads answer false for any exception,
 * and the cache-aware one first logs a warning with the method name. A failed call's result
 * becomes the InvokeException itself.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.component.ExceptionCacheHandler;
import club.zalvelio.easycache.component.ExceptionFilter;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.method.CacheMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrudentAllExceptionHandler extends ExceptionCacheHandler implements ExceptionFilter {

    private static final Logger log = LoggerFactory.getLogger(PrudentAllExceptionHandler.class);

    @Override
    protected boolean filter(CacheMethod invocation, InvokeException e) {
        log.warn("方法：[{}] 异常放弃写入缓存 {}", invocation.getMethod().getName(), e.getMessage());
        return false;
    }

    @Override
    protected Object unusualResultConversion(CacheMethod invocation, InvokeException e) {
        return e;
    }

    /**
     * Returns false without looking at the exception.
     */
    @Override
    public boolean filter(InvokeException e) {
        return false;
    }
}
