/*
 * Routes every call to a method carrying any one of the eleven easycache annotations listed in the
 * pointcut through a single around advice, which hands the join point to the injected
 * PointEasyCacheEnhancer and returns whatever it yields.
 */
package club.zalvelio.easycache.core;

import club.zalvelio.easycache.method.core.PointEasyCacheEnhancer;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * AOP核心 - 切点
 */
@Aspect
public class PointEasyCache {
    @Resource
    private PointEasyCacheEnhancer pointEasyCacheEnhancer;

    @Pointcut("@annotation(club.zalvelio.easycache.component.annotation.EasyCache)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Expire)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Ignore)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.CacheHandler)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.InvokeException)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.InvokeHandler)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.MethodName)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Module)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Param)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Remove)" +
            "||@annotation(club.zalvelio.easycache.component.annotation.Removes)")
    public void pt() {
    }

    @Around(value = "pt()")
    public Object cache(final ProceedingJoinPoint joinPoint) {
        // The enhancer decides whether and how the target method runs; this advice adds no
        // behaviour of its own.
        return pointEasyCacheEnhancer.proceed(joinPoint);
    }

}
