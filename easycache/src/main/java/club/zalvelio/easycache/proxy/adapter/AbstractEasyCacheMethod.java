/*
 * Runs a cached method call through one fixed pipeline: key-preparation hooks, key parsing and
 * setup, key-rewriting hooks, interceptors that decide between the cache and the original method,
 * then after-call hooks. Subclasses supply adaptation, which turns their own target type into the
 * CacheMethod that doInvoke hands to invoke. The post-process array, the cache and the key adapter
 * are shared by every call on this instance. setInvokePostProcesses must be called before invoke,
 * because invoke iterates the array without a null check.
 */
package club.zalvelio.easycache.proxy.adapter;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.cache.ProxyMethodCache;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.key.MethodEasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.EasyCacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;
import club.zalvelio.easycache.proxy.ProxyKeyPostProcess;
import club.zalvelio.easycache.utils.AnnotationUtils;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <T> 原始方法代表的类型
 */
public abstract class AbstractEasyCacheMethod<T> implements EasyCacheMethod<CacheMethod>, CacheMethodKeyAdapter {

    private static final Logger log = LoggerFactory.getLogger(AbstractEasyCacheMethod.class);

    /**
     * Gives the cached result when interceptors allow it; it is also passed to after-call hooks as
     * an AbstractCache, so it must be one at runtime.
     */
    private ProxyMethodCache cache;

    /**
     * One array holds both ProxyKeyPostProcess and ProxyCacheInvokePostProcess hooks; each loop in
     * invoke picks its kind by instanceof and runs them in array order.
     */
    private InvokePostProcess<CacheMethod>[] postProcesses;

    /**
     * Optional; when null, parse falls back to a MethodEasyCacheKey builder.
     */
    private CacheMethodKeyAdapter keyAdapter;

    public void setInvokePostProcesses(InvokePostProcess<CacheMethod>[] postProcesses) {
        this.postProcesses = postProcesses;
    }

    public AbstractEasyCacheMethod(ProxyMethodCache cache, CacheMethodKeyAdapter adapter){
        this.cache = cache;
        this.keyAdapter = adapter;
    }

    /**
     * 当前方法的调用 一般对接口的调用
     */
    public Object doInvoke(T target) {
        return invoke(adaptation(target));
    }

    /**
     * 当前方法的适配器
     */
    protected abstract CacheMethod adaptation(T target);

    protected void init(AbstractEasyCacheKey cacheKey) {
        // Gives the key the shared inject handlers from AnnotationUtils, so every such key gets
        // the same handler instances.
        AnnotationUtils.registerAnnotationHandler(cacheKey);
    }
    @Override
    public EasyCacheKey parse(CacheMethod sources) {
        // The lambda is the fallback adapter used only when no keyAdapter was given.
        return Optional.ofNullable(keyAdapter).orElseGet(() -> target -> new MethodEasyCacheKey.Builder().build(target)).parse(sources);
    }



    @Override
    public Object invoke(CacheMethod target) {
        // ProxyKeyPostProcess

        for (InvokePostProcess<CacheMethod> postProcess : postProcesses) {
            if (postProcess instanceof ProxyKeyPostProcess)
            {
                postProcess.postProcessBeforeEasyCacheKey(target);
            }
        }

        // 1.解析
        EasyCacheKey cacheKey = parse(target);
        // A null key stops the call here with SerializeException, before any hook or cache access.
        Optional.ofNullable(cacheKey).orElseThrow(() -> new SerializeException("EasyCacheKey 不能为 null"));
        // Only keys derived from AbstractEasyCacheKey receive the inject handlers; other key types
        // are used as-is and only logged.
        if (cacheKey instanceof AbstractEasyCacheKey) {
            log.debug("方法：[{}] EasyCacheKey [{}] 初始化", target.getMethod().getName(),  cacheKey);
            init((AbstractEasyCacheKey) cacheKey);
        }else {
            log.warn("方法：[{}] 非系统EasyCacheKey，将无法检测Key生命周期，可能造成参数失控！{}",target.getMethod().getName(), cacheKey);
        }

        // ProxyKeyPostProcess
        for (InvokePostProcess<CacheMethod> postProcess : postProcesses) {
            if (postProcess instanceof ProxyKeyPostProcess)
            {
                // Each hook receives the key returned by the previous one, so the last hook's
                // result is the key used for the cache.
                cacheKey = postProcess.postProcessAfterEasyCacheKey(target, cacheKey);
            }
        }

        // ProxyCacheInvokePostProcess
        boolean doGetCache = true;
        for (InvokePostProcess<CacheMethod> postProcess : postProcesses) {
            if (postProcess instanceof ProxyCacheInvokePostProcess)
            {
                // The decision starts as true and is chained: each interceptor sees the previous
                // result and may override it, so the last one wins.
                doGetCache = ((ProxyCacheInvokePostProcess) postProcess).getCacheInterceptor(doGetCache, target, cacheKey);
            }
        }

        Object res;
        if(doGetCache) {
            res = cache.getCache(cacheKey, target);
            log.info("方法：[{}] 缓存方法执行", target.getMethod().getName());
        }else {
            //原始方法的实行
            try {
                // Any Throwable from the original method is wrapped in InvokeException, and the
                // after-call hooks are then skipped.
                res = target.proceed();
                log.info("方法：[{}] 原始方法执行", target.getMethod().getName());
            } catch (Throwable throwable) {
                throw new InvokeException(throwable);
            }
        }

        // ProxyCacheInvokePostProcess
        for (InvokePostProcess<CacheMethod> postProcess : postProcesses) {
            if (postProcess instanceof ProxyCacheInvokePostProcess)
            {
                ((ProxyCacheInvokePostProcess) postProcess).postProcessAfterGetCache(target, (AbstractCache)cache, res, cacheKey);
            }
        }

        return res;
    }

}
