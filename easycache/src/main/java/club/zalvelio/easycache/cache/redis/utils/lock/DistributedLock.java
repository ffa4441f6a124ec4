package club.zalvelio.easycache.cache.redis.utils.lock;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 分布式锁 锁注解 <br>
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DistributedLock {

    /**
     * 锁名
     * 
     * @return 锁名，原名
     */
    public abstract String name();

    /**
     * 尝试获取锁的时间
     * 
     * @return 尝试时间
     */
    public long time() default 0;

    /**
     * 时间单位
     *
     * @return 时间单位
     */
    public TimeUnit unit() default TimeUnit.MILLISECONDS;

    /**
     * 锁类型枚举
     *
     * @return 锁类型
     */
    public LockType type() default LockType.LOCK;

    /**
     * LOCK 方式加锁，如果为拿到锁，则会一直等待，直到拿到
     * <br>
     * TRY_LOCK 则代表尝试获取锁，如果为拿到，则不处理
     */
    public enum LockType {
        /**
         * wait until the lock is acquired
         */
        LOCK,
        /**
         * try for (value) time unit
         */
        TRY_LOCK;
    }

}
