/*
 * Marks method parameters for exclusion from the cache key: during the pre-inject step, a
 * parameter carrying @Ignore has its name added to the key's excludes, while the before- and
 * after-inject hooks do nothing.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.InjectPostProcess;
import club.zalvelio.easycache.component.Pram;
import club.zalvelio.easycache.component.annotation.Ignore;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;

import java.lang.annotation.Annotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationIgnoreFieldPostProcess implements InjectPostProcess {
   private static final Logger log = LoggerFactory.getLogger(AnnotationIgnoreFieldPostProcess.class);
    @Override
    public void postProcessBeforeInject(Annotation[] annotation, AbstractEasyCacheKey key, Pram pram) {

    }

    @Override
    public boolean postProcessPreInject(boolean pre, Annotation[] annotation, AbstractEasyCacheKey key, Pram pram) {
        // Scans every annotation on the parameter; the result is always the incoming pre, so this
        // step records the exclusion without changing the inject decision.
        for (Annotation ignore : annotation) {
            if (ignore.annotationType().equals(Ignore.class)) {
                log.debug("模块：[{}] 方法：[{}] 参数排除 {}",key.getModule(),key.getMethodName(),pram.getPramName());
                key.excludes.add(pram.getPramName());
            }
        }
        return pre;
    }
    @Override
    public void postProcessAfterInject(boolean isInject, Annotation[] annotation, AbstractEasyCacheKey key, String paramName, Object param) {

    }
}
