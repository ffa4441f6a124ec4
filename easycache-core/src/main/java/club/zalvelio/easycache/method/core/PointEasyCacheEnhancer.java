/*
 * Bridges an AspectJ around-advice join point to the cache. proceed hands the join point to the
 * inherited doInvoke, and adaptation wraps it as a CacheMethod whose method, arguments and proceed
 * come straight from the join point. Database, serializer and post-processors are set on the one
 * MethodEasyCache that the constructor also gives to the superclass, so settings made here reach
 * the cache the superclass works with.
 */
package club.zalvelio.easycache.method.core;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.MethodEasyCache;
import club.zalvelio.easycache.proxy.adapter.AbstractEasyCacheMethod;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Runs an intercepted call through the key hooks and a MethodEasyCache over the engine.
 */
public class PointEasyCacheEnhancer extends AbstractEasyCacheMethod<ProceedingJoinPoint> implements CacheEnhancer {

    private final MethodEasyCache cache;

    public PointEasyCacheEnhancer() {
        this(new MethodEasyCache());
    }

    /**
     * The same instance goes to the superclass and to the field, so the setters below configure
     * the cache the superclass was given.
     */
    private PointEasyCacheEnhancer(MethodEasyCache cache) {
        super(cache, null);
        this.cache = cache;
    }

    public void setDatabase(CacheAdapter database) {
        cache.setDatabase(database);
    }

    @SuppressWarnings("rawtypes")
    public void setSerializer(ValueSerializer serializer) {
        cache.setSerializer(serializer);
    }

    @Override
    public void setCachePostProcesses(CachePostProcess[] postProcesses) {
        cache.setCachePostProcesses(postProcesses);
    }

    public Object proceed(ProceedingJoinPoint joinPoint) {
        return doInvoke(joinPoint);
    }

    @Override
    protected CacheMethod adaptation(ProceedingJoinPoint joinPoint) {
        return new CacheMethod() {
            @Override
            public Method getMethod() {
                // The cast holds only for method join points; a signature of any other kind would
                // throw ClassCastException here.
                return ((MethodSignature) joinPoint.getSignature()).getMethod();
            }

            @Override
            public Object proceed() throws Throwable {
                // Runs the intercepted method itself; any Throwable it throws passes through
                // unchanged.
                return joinPoint.proceed();
            }

            @Override
            public Object[] getArguments() {
                return joinPoint.getArgs();
            }
        };
    }
}
