/*
 * Caches method results in the inherited database under encoded keys. On a miss, getCache(key,
 * invocation) spins on a per-key lock held in the database, looks again and runs the method,
 * turning any failure into an InvokeException result. The configured post processes then see the
 * result and timer, can veto the write and can replace the returned value; the lock is released in
 * a finally block. decode and keys turn stored key strings back into keys by parsing them with a
 * template key. The deprecated getCache instead locks on this object and adds random expiry
 * jitter.
 */
package club.zalvelio.easycache.method;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.cache.ProxyMethodCache;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.DefaultTimer;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.exception.NoCacheException;
import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodEasyCache extends AbstractCache implements ProxyMethodCache {
    private static final Logger log = LoggerFactory.getLogger(MethodEasyCache.class);
    /**
     * Must be set before a cache miss is served, because the miss path loops over this array
     * directly.
     */
    private CachePostProcess[] postProcesses;
    /**
     * Template used only for parsing in decode; setTemplateKey can swap it, and a null template
     * makes decode throw SerializeException.
     */
    private EasyCacheKey easyCacheKey = new AbstractEasyCacheKey() {
        @Override
        protected void setPrams() {

        }
    };

    public void setTemplateKey(EasyCacheKey easyCacheKey) {
        this.easyCacheKey = easyCacheKey;
    }

    @Override
    public Set<EasyCacheKey> keys(Set<String> prefix) {
        Set<EasyCacheKey> ks = new HashSet<>();
        // Each stored key string matching the prefixes is parsed through decode, so a blank key
        // string makes the whole call throw.
        for (String key : database.keys(prefix)) {
            ks.add(decode(key));
        }
        return ks;
    }

    public void setCachePostProcesses(CachePostProcess[] postProcesses) {
        this.postProcesses = postProcesses;
    }

    public CachePostProcess[] getPostProcesses() {
        return this.postProcesses;
    }

    @Override
    public EasyCacheKey decode(String sources) throws SerializeException {
        Optional.ofNullable(sources)
                .filter(StringUtils::isNotBlank)
                .orElseThrow(() -> new SerializeException("解析EasyCacheKey失败"));
        return Optional.ofNullable(easyCacheKey)
                .orElseThrow(() -> new SerializeException("模板EasyCacheKey 未设置"))
                .parse(sources);
    }

    /**
     * 已废弃,此方法由新的getCache方法 代替
     *
     * @param proceed
     */
    @Override
    @Deprecated
    public Object getCache(EasyCacheKey key, ProxyMethod proceed) {
        Object res = database.getCache(encode(key));
        if (res == null) {
            synchronized (this) {
                if ((res = database.getCache(encode(key))) == null) {
                    try {
                        res = proceed.invoke();
                        // Expiry gets jitter between 70% of time and time. Example: time 100 gives
                        // min 70 and a random offset of 0 to 30, so the TTL is 70 to 100 in
                        // timeUnit.
                        long min = (long) Math.floor(time * 0.7);
                        setCache(key, serializer.encode(res), min + (int) (Math.random() * (time + 1L - min)), timeUnit);
                        log.debug("缓存 {}，源数据加载，并写入缓存 {}", key, res);
                    } catch (InvokeException e) {
                        // When the exception handler accepts the failure, the exception itself is
                        // cached with the same jittered TTL; otherwise res stays null.
                        if (proceed.handler(e)) {
                            long min = (long) Math.floor(time * 0.7);
                            setCache(key, serializer.encode(e), min + (int) (Math.random() * (time + 1L - min)), timeUnit);
                            log.debug("缓存 {}，源数据加载异常，写入异常缓存 {}", key, e.getMessage());
                        } else {
                            log.debug("缓存 {}，源数据加载异常，丢弃 {}", key, e.getMessage());
                        }
                    }
                } else {
                    res = serializer.decode(res);
                }
            }
        } else {
            res = serializer.decode(res);
            log.debug("缓存 {}，存在{}", key, res);
        }
        return res;
    }

    @Override
    public Object getCache(EasyCacheKey key, CacheMethod invocation) {
        String encodedKey = this.encode(key);
        // A non-null value here is returned as is, without running post processes.
        Object res = database.getCache(encodedKey, invocation.getMethod().getReturnType());
        if (res == null) {
            String lock = buildKey(key);
            log.debug("模块：[{}] 方法：[{}] 构建锁 {}", key.getModule(), key.getMethodName(), lock);
            try {
                // Spins, yielding the thread, until the database grants the lock named by
                // buildKey.
                while (!database.tryLock(lock)) {
                    Thread.yield();
                }
                log.debug("模块：[{}] 方法：[{}] 获取锁 {}", key.getModule(), key.getMethodName(), lock);
                // 重试获取缓存
                if ((res = database.getCache(encodedKey, invocation.getMethod().getReturnType())) == null) {
                    try {
                        // Runs only if the lookup repeated under the lock still misses, so a value
                        // written by the previous lock holder is not reloaded from the source.
                        res = invocation.proceed();
                        log.debug("模块：[{}] 方法：[{}] 从数据源加载", key.getModule(), key.getMethodName());
                    } catch (Throwable throwable) {
                        // Failures become the result value, so post processes and the cache write
                        // see an InvokeException instead of the call throwing.
                        res = new InvokeException(throwable);
                    }
                    /*
                     * 计时器
                     */
                    DefaultTimer timer = new DefaultTimer(time, timeUnit);
                    /*
                     * 通知后处理器
                     */
                    for (CachePostProcess postProcess : postProcesses) {
                        postProcess.postProcessBeforeSetCache(invocation, res, timer);
                    }
                    /*
                     * 处理后处理器返回值
                     */
                    boolean doSetCache = true;
                    for (CachePostProcess postProcess : postProcesses) {
                        // The &= operator evaluates every post process even after one returns
                        // false; any false skips the write.
                        doSetCache &= postProcess.postProcessPreSetCache(invocation, res, timer);
                    }
                    /*
                     * 写入缓存
                     */
                    if (doSetCache) {
                        log.info("模块：[{}] 方法：[{}] 写入缓存 {} -> {}", key.getModule(), key.getMethodName(), key, res);
                        // The TTL comes from the timer after the post processes have seen it.
                        this.setCache(key, res, timer.getTime(), timer.getTimeUnit());
                    } else {
                        log.debug("模块：[{}] 方法：[{}] 放弃缓存 {} -> {}", key.getModule(), key.getMethodName(), key, res);
                    }
                    /*
                     * 修改缓存返回值
                     */
                    for (CachePostProcess postProcess : postProcesses) {
                        // Each post process receives the previous one's return value, so the
                        // caller gets the last replacement.
                        res = postProcess.postProcessAfterSetCache(invocation, res, this);
                    }
                }
            } finally {
                // Runs even when the method or a post process throws, so waiting callers can take
                // the lock.
                database.unLock(lock);
                log.debug("模块：[{}] 方法：[{}] 释放锁 {}", key.getModule(), key.getMethodName(), lock);

            }
        } else {
            log.info("模块：[{}] 方法：[{}] 加载缓存 {} -> {}", key.getModule(), key.getMethodName(), key, res);
        }
        return res;
    }

    private String buildKey(EasyCacheKey key) {
        return "LOCK_" + key.getKey();
    }

    /**
     * 直接通过key取得缓存
     *
     * @throws NoCacheException 不存在缓存时
     */
    @Override
    public Object getCache(String key, Class<?> clazz) throws NoCacheException {
        // The key string is used as given, without encode.
        return this.database.getCache(key, clazz);
    }
}
