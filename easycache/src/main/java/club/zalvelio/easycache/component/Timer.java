/*
 * Cache lifetime given as an amount plus a TimeUnit; millis() combines them.
 */
package club.zalvelio.easycache.component;

import java.util.concurrent.TimeUnit;

/**
 * 方法结果需缓存的时间
 */
public interface Timer {
    long millis();
    long getTime();
    TimeUnit getTimeUnit();
    void setTimeUnit(TimeUnit timeUnit);
    void setTime(long time);
}
