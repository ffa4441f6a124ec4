/*
 * Measures how long a cached call takes by storing a start timestamp on the key in the interceptor
 * and reading it back after the cache step.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerWithExecution implements ProxyCacheInvokePostProcess {
    private static final Logger log = LoggerFactory.getLogger(TimerWithExecution.class);

    @Override
    public boolean getCacheInterceptor(boolean pre, CacheMethod target, EasyCacheKey key) {
        ((AbstractEasyCacheKey)key).affiliated("before-exec",System.currentTimeMillis());
        return pre;
    }

    @Override
    public void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key) {
        long after = System.currentTimeMillis();
        ((AbstractEasyCacheKey)key).affiliated("after-exec",after);
        long before = (long) ((AbstractEasyCacheKey)key).obtain("before-exec");
        long timeConsuming = after - before;
        // At 2000 ms or more the call is logged as abnormal. For example, before=1000 and
        // after=3500 gives 2500 ms and takes the abnormal branch.
        if(timeConsuming >= 2000) {
            log.info("模块：[{}] 方法：[{}] 执行耗时-异常：{} ms",key.getModule(),key.getMethodName(),timeConsuming);
        }else{
            log.info("模块：[{}] 方法：[{}] 执行耗时-正常：{} ms",key.getModule(),key.getMethodName(),timeConsuming);
        }
    }
}
