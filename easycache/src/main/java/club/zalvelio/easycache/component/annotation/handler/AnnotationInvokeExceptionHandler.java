/*
 * Decides how an InvokeException thrown by a cached method is handled, using settings read from
 * the method's annotations. The filter step asks an ExceptionFilter whether the exception is
 * accepted, and unusualResultConversion asks a ResultConverter to turn it into a return value.
 * Both read a method-level @InvokeException first and fall back to the first entry of @EasyCache's
 * exception list. Both share lazily created static maps of filter and converter instances.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.ExceptionCacheHandler;
import club.zalvelio.easycache.component.ExceptionFilter;
import club.zalvelio.easycache.component.ResultConverter;
import club.zalvelio.easycache.component.annotation.EasyCache;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.utils.InstanceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationInvokeExceptionHandler extends ExceptionCacheHandler {
    private static final Logger log = LoggerFactory.getLogger(AnnotationInvokeExceptionHandler.class);
    /**
     * Static, so shared by every handler instance; left null until init runs.
     */
    private static Map<Class<? extends ExceptionFilter>,ExceptionFilter> filterMap;
    private static Map<Class<? extends ResultConverter>,ResultConverter> converterMap ;

    @Override
    protected boolean filter(CacheMethod invocation, InvokeException e) {
        // 方法级判定
        if (invocation.getMethod().isAnnotationPresent(club.zalvelio.easycache.component.annotation.InvokeException.class)) {
            club.zalvelio.easycache.component.annotation.InvokeException invokeException
                    = getInvokeExceptionByMethod(invocation.getMethod());
            Boolean filter = doFilter(invocation, e, invokeException);
            if(filter != null) return filter;
            // easycache 判定
        } else if (invocation.getMethod().isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = invocation.getMethod().getDeclaredAnnotation(EasyCache.class);
            if (easyCache.exception().length > 0) {
                club.zalvelio.easycache.component.annotation.InvokeException invokeException = easyCache.exception()[0];
                Boolean filter = doFilter(invocation, e, invokeException);
                if(filter != null) return filter;
            }
        }

        return false;
    }

    /**
     * Returns the filter's verdict, or null when the filter class cannot be instantiated by
     * reflection; the caller treats null as no answer and ends up returning false.
     */
    private Boolean doFilter(CacheMethod invocation, InvokeException e, club.zalvelio.easycache.component.annotation.InvokeException invokeException) {
        try {
            // 尝试从map取得实例,不存在时新建实例
            init();
            ExceptionFilter filter =  filterMap
                    .getOrDefault(invokeException.filter(), (ExceptionFilter) InstanceUtils.newInstance(invokeException.filter()));
            log.debug("方法：[{}] 装载异常处理器 {}",invocation.getMethod().getName(),filter);
            return filter.filter(e);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException instantiationException) {
            instantiationException.printStackTrace();
        }
        return null;
    }

    club.zalvelio.easycache.component.annotation.InvokeException getInvokeExceptionByMethod(Method method) {
        return method.getDeclaredAnnotation(club.zalvelio.easycache.component.annotation.InvokeException.class);
    }

    @Override
    protected Object unusualResultConversion(CacheMethod invocation, InvokeException e) {
        // 方法级判定
        if (invocation.getMethod().isAnnotationPresent(club.zalvelio.easycache.component.annotation.InvokeException.class)) {
            return conversion(getInvokeExceptionByMethod(invocation.getMethod()),e);
            // easycache 判定
        } else if (invocation.getMethod().isAnnotationPresent(EasyCache.class)) {
            EasyCache easyCache = invocation.getMethod().getDeclaredAnnotation(EasyCache.class);
            if (easyCache.exception().length > 0) {
                return conversion(easyCache.exception()[0],e);
            }
        }
        return e;
    }
    void init(){
        if(converterMap == null) converterMap = new ConcurrentHashMap<>();
        if(filterMap == null) filterMap = new HashMap<>();
    }
    /**
     * Picks the converter registered for the annotation's result class or creates one by
     * reflection. If creation fails, the stack trace is printed and the original exception is
     * returned instead of a converted value.
     */
    public Object conversion(club.zalvelio.easycache.component.annotation.InvokeException invokeException, InvokeException e){
        try {
            init();
            // 尝试从map取得实例,不存在时新建实例
            ResultConverter converter = converterMap.getOrDefault(invokeException.result(),
                    (ResultConverter) InstanceUtils.newInstance(invokeException.result()));
            Object converterRes = converter.conversion(e);
            log.warn("异常转换：{}->{}",e.getMessage(),converterRes);
            return converterRes;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException instantiationException) {
            instantiationException.printStackTrace();
        }
        return e;
    }
}
