/*
 * Rewrites a method parameter before it is injected into the cache key, based on its @Param
 * annotation. The annotation can rename the parameter and replace its value with a constant or
 * with another value held by the key.
 */
package club.zalvelio.easycache.component.annotation.handler;

import club.zalvelio.easycache.component.InjectPostProcess;
import club.zalvelio.easycache.component.Pram;
import club.zalvelio.easycache.component.annotation.Param;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.utils.AnnotationUtils;
import club.zalvelio.easycache.utils.InstanceUtils;

import java.lang.annotation.Annotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationParamFiledPostProcess implements InjectPostProcess {
    private static final Logger log = LoggerFactory.getLogger(AnnotationParamFiledPostProcess.class);
    @Override
    public void postProcessBeforeInject(Annotation[] annotation, AbstractEasyCacheKey key, Pram pram) {
        Param param = null;
        // If several Param annotations appear, the last one in the array wins.
        for (Annotation params : annotation) {
            if (params.annotationType().equals(Param.class))
                param = (Param) params;
        }
        if (param == null) return;
        if (!AnnotationUtils.PRAM_NULL.equals(param.name())) {
            pram.setPramName(param.name());
        }
        // A literal value takes precedence over ref, so when both are set ref is ignored. The
        // value string is converted to the declared param.type() through
        // InstanceUtils.switchByType.
        if (!AnnotationUtils.PRAM_NULL.equals(param.value())) {
            Object value = InstanceUtils.switchByType(param.value(),param.type());
            log.debug("模块：[{}] 方法：[{}] 参数修改(类型转换) {} -> {}",key.getModule(),key.getMethodName(),pram.getPram(),value);
            pram.setPram(value);
        } else if (!AnnotationUtils.PRAM_NULL.equals(param.ref())) {
            // Takes the value the key currently holds under the ref name, so the result depends on
            // what was put on the key before this parameter.
            Object ref = key.getPram(param.ref());
            log.debug("模块：[{}] 方法：[{}] 参数修改(引用覆盖) {} -> {}",key.getModule(),key.getMethodName(),pram.getPram(),ref);
            pram.setPram(ref);
        }
    }

    @Override
    public boolean postProcessPreInject(boolean pre, Annotation[] annotation, AbstractEasyCacheKey key, Pram pram) {
        return pre;
    }

    @Override
    public void postProcessAfterInject(boolean isInject, Annotation[] annotation, AbstractEasyCacheKey key, String paramName, Object param) {

    }
}
