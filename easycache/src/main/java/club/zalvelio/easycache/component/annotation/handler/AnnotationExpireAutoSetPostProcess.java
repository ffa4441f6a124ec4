/*
 * Supplies MinRandomTimerPostProcess with a method's cache time, unit and random factor, read from
 * annotations. Each getter starts from the Expire defaults. It then takes values from the first
 * element of EasyCache.expire() when that array is not empty. A standalone @Expire on the method
 * overrides both.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.component.annotation.Expire;
import club.zalvelio.easycache.component.handler.MinRandomTimerPostProcess;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 允许注解方式设置随机缓存时间
 * @see Expire
 */
public class AnnotationExpireAutoSetPostProcess extends MinRandomTimerPostProcess {
    private final static Logger log = LoggerFactory.getLogger(AnnotationExpireAutoSetPostProcess.class);


    @Override
    protected double getCoefficientByMethod(Method method) {
        double factor = 0.7;
        if (method.isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = method.getDeclaredAnnotation(EasyCache.class);
            // Only expire()[0] is read; any further Expire entries in the array are ignored.
            if (easyCache.expire().length > 0) {
                factor = easyCache.expire()[0].factor();
            }
        }
        if (method.isAnnotationPresent(Expire.class)) {
            Expire expire = method.getAnnotation(Expire.class);
            factor = expire.factor();
        }
        return factor;
    }

    @Override
    protected long getTimeByMethod(Method method) {
        long time = 72;
        if (method.isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = method.getDeclaredAnnotation(EasyCache.class);
            if (easyCache.expire().length > 0) {
                time = easyCache.expire()[0].time();
            }
        }
        // The standalone annotation replaces each attribute, even when that attribute is left at
        // its default. For example, @EasyCache(expire = @Expire(time = 10, unit = MINUTES))
        // together with @Expire(time = 5) yields time 5, and getTimeUnitByMethod returns HOURS.
        if (method.isAnnotationPresent(Expire.class)) {
            Expire expire = method.getAnnotation(Expire.class);
            time = expire.time();
        }
        return time;
    }

    @Override
    protected TimeUnit getTimeUnitByMethod(Method method) {
        // 与 Expire 注解默认单位一致
        TimeUnit unit = TimeUnit.HOURS;
        if (method.isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = method.getDeclaredAnnotation(EasyCache.class);
            if (easyCache.expire().length > 0) {
                unit = easyCache.expire()[0].unit();
            }
        }
        if (method.isAnnotationPresent(Expire.class)) {
            Expire expire = method.getAnnotation(Expire.class);
            unit = expire.unit();
        }
        return unit;
    }
}
