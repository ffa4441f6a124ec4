package club.zalvelio.easycache.cache.redis.utils.lock;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * 分布式锁工具，支持同步异步上锁
 *
 */
public interface JedisLock {

  /**
   * 上锁
   */
  void lock();

  /**
   * 异步上锁
   */
  CompletableFuture<Void> lockAsync();

  /**
   * 尝试上锁,立即返回结果
   * 
   * @return 是否上锁成功
   */
  boolean tryLock();

  /**
   * 异步立即返回上锁结果
   */
  CompletableFuture<Boolean> tryLockAsync();

  /**
   * 尝试上锁,超出等待时间则返回false
   * 
   * @param time watch time if lock failed
   * @param unit time unit
   * @return 是否上锁成功
   */
  boolean tryLock(long time, TimeUnit unit);

  /**
   * 异步尝试上锁
   * 
   * @param time watch time if lock failed
   * @param unit time unit
   *             
   * @return 是否上锁成功
   */
  CompletableFuture<Boolean> tryLockAsync(long time, TimeUnit unit);

  /**
   * 释放锁
   */
  void unlock();

  /**
   * 异步释放锁
   */
  CompletableFuture<Void> unlockAsync();

  /**
   * 强制释放锁
   */
  void forceUnlock();

  /**
   * 强制释放锁(异步)
   */
  CompletableFuture<Void> forceUnlockAsync();
}
