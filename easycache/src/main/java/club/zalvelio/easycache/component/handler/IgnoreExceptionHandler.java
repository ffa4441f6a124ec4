/*
 * Exception policy that keeps every failure. Both filter overloads answer true for any exception,
 * and the cache-aware one first logs a warning with the method name. A failed call's result is
 * converted to the InvokeException object itself.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.component.ExceptionCacheHandler;
import club.zalvelio.easycache.component.ExceptionFilter;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.method.CacheMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoreExceptionHandler extends ExceptionCacheHandler implements ExceptionFilter {


    private static final Logger log = LoggerFactory.getLogger(IgnoreExceptionHandler.class);

    @Override
    protected boolean filter(CacheMethod invocation, InvokeException e) {
        log.warn("方法：[{}] 异常并写入缓存 {}", invocation.getMethod().getName(), e.getMessage());
        return true;
    }

    @Override
    protected Object unusualResultConversion(CacheMethod invocation, InvokeException e) {
        return e;
    }

    /**
     * Answers true without looking at the exception, so no cause is told apart.
     */
    @Override
    public boolean filter(InvokeException e) {
        return true;
    }
}
