/*
 * Randomises a cached entry's lifetime just before it is written. Subclasses supply a base time, a
 * unit and a coefficient for each invoked Method. postProcessBeforeSetCache writes the time and
 * unit onto the Timer, then replaces the time with the result of
 * Commons.randomMinToTargetByCoefficient. The pre-set hook always allows the write, and the
 * after-set hook returns the value unchanged.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.Timer;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.utils.Commons;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinRandomTimerPostProcess implements CachePostProcess {
    private static final Logger log = LoggerFactory.getLogger(MinRandomTimerPostProcess.class);

    protected abstract double getCoefficientByMethod(Method method);
    protected abstract long getTimeByMethod(Method method);
    protected abstract TimeUnit getTimeUnitByMethod(Method method);

    /**
     * 修改过期时间的行为
     */
    @Override
    public void postProcessBeforeSetCache(CacheMethod invocation, Object value, Timer timer) {
        double coefficient = getCoefficientByMethod(invocation.getMethod());
        // The time has to be on the Timer before the draw below, because the draw reads it back
        // from the Timer and not from the subclass.
        timer.setTime(getTimeByMethod(invocation.getMethod()));
        timer.setTimeUnit(getTimeUnitByMethod(invocation.getMethod()));
        // Drawn from the method's time just set, then put on the Timer in its place.
        long time = Commons.randomMinToTargetByCoefficient(timer.getTime(), coefficient);
        timer.setTime(time);
        log.debug("方法：[{}] 随机过期时间 {} 单位 {} 最小系数 {}",
                invocation.getMethod().getName(), time, timer.getTimeUnit(), coefficient);

    }

    @Override
    public Object postProcessAfterSetCache(CacheMethod invocation, Object value, AbstractCache cache) {
        return value;
    }

    @Override
    public boolean postProcessPreSetCache(CacheMethod invocation, Object value, Timer timer) {
        return true;
    }

}
