/*
 * Fills in an EasyCacheKey from the method's annotations after the key has been built. @EasyCache
 * supplies the module, an optional method name, context values and parameter rules. @Module and
 * @MethodName are applied afterwards, so they override what @EasyCache set. Context values come
 * from static no-argument methods called by reflection and are attached to the key's ancillary
 * data.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.annotation.Context;
import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.component.annotation.MethodName;
import club.zalvelio.easycache.component.annotation.Module;
import club.zalvelio.easycache.component.config.CacheConfiguration;
import club.zalvelio.easycache.component.config.Config;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyKeyPostProcess;
import club.zalvelio.easycache.utils.AnnotationUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description Module 标签自动装载 {@link Module}
 */
public class  AnnotationModuleAutoSetPostProcess implements ProxyKeyPostProcess {
    private static final Logger log = LoggerFactory.getLogger(AnnotationModuleAutoSetPostProcess.class);

    @Override
    public void postProcessBeforeEasyCacheKey(CacheMethod target) {

    }

    @Override
    public EasyCacheKey postProcessAfterEasyCacheKey(CacheMethod target, EasyCacheKey key) {
        Method method = target.getMethod();

        // The key variable may be replaced by the one createByParams returns; the later @Module
        // and @MethodName steps and the return act on that replacement.
        if (method.isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = method.getDeclaredAnnotation(EasyCache.class);
            key.setModule(easyCache.module());
            // PRAM_NULL marks an unset methodName, which leaves the name already on the key
            // unchanged.
            if (!AnnotationUtils.PRAM_NULL.equals(easyCache.methodName())) {
                key.setMethodName(easyCache.methodName());
            }
            analysisCtx(easyCache.context(), key);
            if (easyCache.params().length > 0) {
                // Runs only when at least one param rule is given; a builder seeded through
                // copyWith(key) is passed together with the original key.
                key = AnnotationUtils.createByParams(easyCache.params(), new DefaultEasyCacheKey.Builder().copyWith(key), key, null);
            }
        }
        if (method.isAnnotationPresent(Module.class)) {
            Module module = method.getAnnotation(Module.class);
            key.setModule(module.value());
        }
        if(method.isAnnotationPresent(MethodName.class)){
            MethodName methodName = method.getAnnotation(MethodName.class);
            key.setMethodName(methodName.value());
        }
        log.debug("模块：[{}] 方法：[{}] 构建EasyCacheKey {}",key.getModule(),key.getMethodName(),key);
        return key;
    }

    /**
     * Each local Context names a class and a zero-argument static method, since invoke is called
     * with a null target; the return value is stored under Context.name(). The key must be an
     * AbstractEasyCacheKey or the cast fails.
     */
    private void analysisCtx(Context[] cts, EasyCacheKey key) {
        try {
            for (Context ct : cts) {
                log.debug("模块：[{}] 方法：[{}] 加载局部CTX {}",key.getModule(),key.getMethodName(),ct);
                Object ctx = ct.type().getDeclaredMethod(ct.func()).invoke(null);
                ((AbstractEasyCacheKey) key).affiliated(ct.name(), ctx);
                log.debug("模块：[{}] 方法：[{}] 装载CTX：{}={}",key.getModule(),key.getMethodName(), ct.name(), ctx);
            }
            // The global context is added only when it is configured and no value is already
            // stored under Config.CONTEXT, so a local Context using that same name takes
            // precedence. Its method name comes from CONTEXT_NAME and defaults to CONTEXT_GET.
            if (CacheConfiguration.contains(Config.CONTEXT)) {
                if (!((AbstractEasyCacheKey) key).ancillary.containsKey(Config.CONTEXT)) {
                    log.debug("模块：[{}] 方法：[{}] 加载全局CTX {}",key.getModule(),key.getMethodName(), CacheConfiguration.get(Config.CONTEXT));
                    Class<?> cls = (Class<?>) CacheConfiguration.get(Config.CONTEXT);
                    Object ctx = cls.getDeclaredMethod((String) CacheConfiguration
                            .getOrDefault(Config.CONTEXT_NAME,Config.CONTEXT_GET)).invoke(null);
                    ((AbstractEasyCacheKey) key).affiliated(Config.CONTEXT,ctx);
                    log.debug("模块：[{}] 方法：[{}] 装载CTX：{}={}",key.getModule(),key.getMethodName(),Config.CONTEXT,ctx);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are rethrown unchecked, so a missing or inaccessible context
            // method stops key construction.
            throw new RuntimeException(e);
        }
    }
}
