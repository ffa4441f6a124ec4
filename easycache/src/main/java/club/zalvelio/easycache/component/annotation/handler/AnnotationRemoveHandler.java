/*
 * Handles cache eviction declared with @Remove, either directly on the method or through
 * @EasyCache.removes(). The interceptor returns false for eviction or @Ignore methods unless
 * @EasyCache.cache() is true. After the cache step, each Remove is turned into a key and deleted
 * from the cache.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.cache.AbstractCache;
import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.component.annotation.Ignore;
import club.zalvelio.easycache.component.annotation.Remove;
import club.zalvelio.easycache.exception.ParameterException;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.proxy.ProxyCacheInvokePostProcess;
import club.zalvelio.easycache.utils.AnnotationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationRemoveHandler implements ProxyCacheInvokePostProcess {
    private static final Logger log = LoggerFactory.getLogger(AnnotationRemoveHandler.class);

    @Override
    public boolean getCacheInterceptor(boolean pre, CacheMethod target, EasyCacheKey key) {
        // cache() set to true takes priority over every later check and passes pre through
        // untouched.
        if (target.getMethod().isAnnotationPresent(EasyCache.class) &&
                target.getMethod().getDeclaredAnnotation(EasyCache.class).cache()) {
            return pre;
        }
        // getAnnotationsByType also finds repeated @Remove annotations, so any count above zero
        // returns false.
        if (target.getMethod().getAnnotationsByType(Remove.class).length > 0) return false;
        // 兼容easycache元标签
        if (target.getMethod().isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = target.getMethod().getDeclaredAnnotation(EasyCache.class);
            if (easyCache.removes().length > 0) return false;
        }
        if (target.getMethod().isAnnotationPresent(Ignore.class)) return false;
        return pre;
    }

    @Override
    public void postProcessAfterGetCache(CacheMethod target, AbstractCache cache, Object res, EasyCacheKey key) {
        // 兼容easycache元标签
        if (target.getMethod().isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = target.getMethod().getDeclaredAnnotation(EasyCache.class);
            // Removes from @EasyCache are processed first, then the direct @Remove annotations;
            // each one produces its own deleteCache call.
            for (Remove remove : easyCache.removes()) {
                cache.deleteCache(analysisRemove(remove, key));
            }
        }
        for (Remove remove : target.getMethod().getAnnotationsByType(Remove.class)) {
            cache.deleteCache(analysisRemove(remove, key));
        }
    }


    /**
     * Builds the key to evict. Module and method name come from the Remove; parameters come from
     * createByParams, using the Remove's prams, the calling key and the builder's current
     * parameter names.
     */
    public EasyCacheKey analysisRemove(Remove remove, EasyCacheKey key) {
        DefaultEasyCacheKey.Builder builder = new DefaultEasyCacheKey.Builder();
        checkOrAddModuleAndNameToKeyThenException(remove, builder,key);
        return AnnotationUtils.createByParams(remove.prams(), builder, key, builder.getPrams().keySet());
    }

    private void checkOrAddModuleAndNameToKeyThenException(Remove remove, DefaultEasyCacheKey.Builder builder, EasyCacheKey key) {
        // An unset methodName (PRAM_NULL) throws ParameterException and aborts eviction; the
        // module is copied as given.
        if (AnnotationUtils.PRAM_NULL.equals(remove.methodName())) throw new ParameterException("方法名不能为空 " + key);
        builder.setMethodName(remove.methodName());
        builder.setModule(remove.module());
    }

    private boolean checkRename(String sources) {
        int index = sources.indexOf('=');
        return index > 0 && index < sources.length() - 1;
    }

}
