/*
 * Sends the three cache-store hooks to the CachePostProcess named by a method's @CacheHandler. A
 * method without that annotation passes through: true, or its result unchanged. Each hook finds
 * the handler the same way, with a lookup in PostProcessFactory.acpps whose default instance is
 * built by reflection. With overall false, only that handler runs. With overall true, the handler
 * is appended to the shared static PostProcessFactory.overall, and every CachePostProcess in that
 * collection then runs in iteration order. Reflective failures are rethrown as InitException,
 * which must be unchecked because no hook declares it.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.PostProcess;
import club.zalvelio.easycache.component.Timer;
import club.zalvelio.easycache.component.annotation.CacheHandler;
import club.zalvelio.easycache.exception.InitException;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.utils.InstanceUtils;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see CacheHandler
 * @see CachePostProcess
 */
public class AnnotationCacheCustomizationPostProcess implements CachePostProcess {
    private static final Logger log = LoggerFactory.getLogger(AnnotationCacheCustomizationPostProcess.class);

    @Override
    public void postProcessBeforeSetCache(CacheMethod invocation, Object methodResult, Timer timer) {
        if (invocation.getMethod().isAnnotationPresent(CacheHandler.class)){
            CacheHandler handler = invocation.getMethod().getDeclaredAnnotation(CacheHandler.class);
            CachePostProcess process = null;
            try {
                // Java evaluates the default argument before getOrDefault runs. So
                // InstanceUtils.newInstance builds an instance on each call, even when acpps
                // already holds one, and its reflective exceptions can arise here either way.
                process = (CachePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(CachePostProcess) InstanceUtils.newInstance(handler.value()));
                log.debug("方法：[{}] 装载CacheHandler {}",invocation.getMethod().getName(),process);
                // overall is static and shared. The handler added here stays in it after this
                // call, so any later pass over overall also runs it, along with the entries other
                // methods added.
                if (handler.overall()){
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        // overall may hold other PostProcess kinds; only CachePostProcess entries
                        // are called.
                        if (postProcess instanceof CachePostProcess) {
                           ((CachePostProcess) postProcess).postProcessBeforeSetCache(invocation,methodResult, timer);
                        }
                    }
                }else {
                    process.postProcessBeforeSetCache(invocation,methodResult, timer);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
    }

    @Override
    public Object postProcessAfterSetCache(CacheMethod invocation, Object methodResult, AbstractCache cache) {
        if (invocation.getMethod().isAnnotationPresent(CacheHandler.class)){
            CacheHandler handler = invocation.getMethod().getDeclaredAnnotation(CacheHandler.class);
            CachePostProcess process = null;
            try {
                process = (CachePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(CachePostProcess) InstanceUtils.newInstance(handler.value()));
                if (handler.overall()){
                    PostProcessFactory.overall.add(process);
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof CachePostProcess) {
                            // Results are chained. Each CachePostProcess receives the value the
                            // previous one returned, and the last return goes back to the caller.
                            methodResult = ((CachePostProcess) postProcess).postProcessAfterSetCache(invocation,methodResult, cache);
                        }
                    }
                    return methodResult;
                }else {
                    return process.postProcessAfterSetCache(invocation,methodResult, cache);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
        // Without @CacheHandler the method result is returned unchanged.
        return methodResult;
    }

    @Override
    public boolean postProcessPreSetCache(CacheMethod invocation, Object methodResult, Timer timer) {
        if (invocation.getMethod().isAnnotationPresent(CacheHandler.class)){
            CacheHandler handler = invocation.getMethod().getDeclaredAnnotation(CacheHandler.class);
            CachePostProcess process = null;
            try {
                process = (CachePostProcess) PostProcessFactory.acpps.getOrDefault(handler.value(),(CachePostProcess) InstanceUtils.newInstance(handler.value()));
                // With overall, the result is cached only if every CachePostProcess in overall
                // agrees.
                if (handler.overall()){
                    PostProcessFactory.overall.add(process);
                    boolean preRes = true;
                    for (PostProcess postProcess : PostProcessFactory.overall) {
                        if (postProcess instanceof CachePostProcess) {
                            // &= does not short-circuit, so every hook in overall still runs after
                            // one has returned false.
                            preRes &= ((CachePostProcess) postProcess).postProcessPreSetCache(invocation,methodResult, timer);
                        }
                    }
                    return preRes;
                }else {
                    return process.postProcessPreSetCache(invocation,methodResult, timer);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new InitException(e);
            }
        }
        // With no @CacheHandler, caching is allowed.
        return true;
    }
}
