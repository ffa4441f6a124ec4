/*
 * Routes the key-building, cache-interception and after-get hooks to the
 * ProxyCacheInvokePostProcess named by a method's @InvokeHandler. Without that annotation, each
 * hook does nothing or returns its input as given. Every hook finds the handler the same way, with
 * a lookup in PostProcessFactory.acpps whose default instance is built by reflection. With overall
 * false, only that handler runs. With overall true, the handler is appended to the shared static
 * PostProcessFactory.overall. Each ProxyCacheInvokePostProcess found there then runs in turn, and
 * other PostProcess kinds are skipped. Reflective errors become InitException, which must be
 * unchecked since none of these overrides declares it.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.component.PostProcess;
import club.zalvelio.easycache.component.annotation.InvokeHandler;
import club.zalvelio.easycache.exception.InitException;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;
import club.zalvelio.easycache.proxy.ProxyKeyPostProcess;
import club.zalvelio.easycache.utils.InstanceUtils;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过注解对method指定生效
 * @see InvokeHandler
 * @see ProxyCacheInvokePostProcess
 * @see ProxyKeyPostProcess
 */
public class AnnotationCacheMethodInvokeCustomizationPostProcess implements ProxyKeyPostProcess, ProxyCacheInvokePostProcess {
    private static final Logger log = LoggerFactory.getLogger(AnnotationCacheMethodInvokeCustomizationPostProcess.class);

    @Override
    public boolean getCacheInterceptor(boolean pre,CacheMethod target, EasyCacheKey key) {
        if (target.getMethod().isAnnotationPresent(InvokeHandler.class)){
            InvokeHandler handler = target.getMethod().getDeclaredAnnotation(InvokeHandler.class);
            ProxyCacheInvokePostProcess process = null;
            try {
                // The reflective default is built before the lookup happens, so a new instance is
                // made on every call, even when acpps already has this type.
                process = (ProxyCacheInvokePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(ProxyCacheInvokePostProcess) InstanceUtils.newInstance(handler.value()));
                // The log arguments are evaluated eagerly and call key.getModule(), so key must be
                // non-null whenever the method has @InvokeHandler.
                log.debug("模块：[{}] 方法：[{}] 装载InvokeHandler {}",key.getModule(),key.getMethodName(),handler);
                if (handler.overall()){
                    // The handler is added to static shared state. It stays in overall after this
                    // call and joins any later overall pass, whatever method that pass is for.
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof ProxyCacheInvokePostProcess) {
                            // pre is threaded through the chain. Each interceptor gets the
                            // previous one's decision, so a later one can reverse an earlier
                            // false.
                            pre = ((ProxyCacheInvokePostProcess) postProcess).getCacheInterceptor(pre,target, key);
                        }
                    }
                    return pre;
                }else {
                    return process.getCacheInterceptor(pre,target, key);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
        // Without @InvokeHandler, the incoming decision is returned as is.
        return pre;
    }

    @Override
    public void postProcessBeforeEasyCacheKey(CacheMethod target) {
        if (target.getMethod().isAnnotationPresent(InvokeHandler.class)){
            InvokeHandler handler = target.getMethod().getDeclaredAnnotation(InvokeHandler.class);
            // Typed as the InvokePostProcess supertype because postProcessBeforeEasyCacheKey is
            // the only call made on it.
            InvokePostProcess<CacheMethod> process = null;
            try {
                process = (ProxyCacheInvokePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(ProxyCacheInvokePostProcess) InstanceUtils.newInstance(handler.value()));
                if (handler.overall()){
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof ProxyCacheInvokePostProcess) {
                            ((ProxyCacheInvokePostProcess) postProcess).postProcessBeforeEasyCacheKey(target);
                        }
                    }
                }else {
                    process.postProcessBeforeEasyCacheKey(target);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
    }

    @Override
    public EasyCacheKey postProcessAfterEasyCacheKey(CacheMethod target, EasyCacheKey key) {
        if (target.getMethod().isAnnotationPresent(InvokeHandler.class)){
            InvokeHandler handler = target.getMethod().getDeclaredAnnotation(InvokeHandler.class);
            InvokePostProcess<CacheMethod> process = null;
            try {
                process = (ProxyCacheInvokePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(ProxyCacheInvokePostProcess) InstanceUtils.newInstance(handler.value()));
                if (handler.overall()){
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof ProxyCacheInvokePostProcess) {
                            // Keys are chained. Each handler gets the key the previous one
                            // returned, so the final key reflects every handler in overall's
                            // iteration order.
                            key = ((ProxyCacheInvokePostProcess) postProcess).postProcessAfterEasyCacheKey(target, key);
                        }
                    }
                    return key;
                }else {
                    return process.postProcessAfterEasyCacheKey(target, key);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }

        }
        // With no annotation, the key built so far is returned unchanged.
        return key;
    }

    @Override
    public void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key) {
        if (target.getMethod().isAnnotationPresent(InvokeHandler.class)){
            InvokeHandler handler = target.getMethod().getDeclaredAnnotation(InvokeHandler.class);
            ProxyCacheInvokePostProcess process = null;
            try {
                process = (ProxyCacheInvokePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(ProxyCacheInvokePostProcess) InstanceUtils.newInstance(handler.value()));
                if (handler.overall()){
                    // This hook returns nothing. Every handler in overall sees the same cache, res
                    // and key values that were passed in.
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof ProxyCacheInvokePostProcess) {
                            ((ProxyCacheInvokePostProcess) postProcess).postProcessAfterGetCache(target, cache, res, key);
                        }
                    }
                }else {
                    process.postProcessAfterGetCache(target, cache, res, key);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
    }
}
