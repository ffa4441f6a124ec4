/*
 * Builds a cache key from a reflected method and its call arguments. The constructor stores the
 * module and calls addByMethodAndArgs. That method registers annotation handling when none is
 * present and resolves parameter names with Spring's DefaultParameterNameDiscoverer. It checks
 * that the names match the arguments one to one, stores every argument under its parameter name,
 * and then passes each annotated parameter to injectionParameter. The nested Builder collects a
 * method, arguments and module, or takes the method and arguments from a CacheMethod.
 */
package club.zalvelio.easycache.key;

import club.zalvelio.easycache.exception.MethodArgsException;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.utils.AnnotationUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.DefaultParameterNameDiscoverer;

public class MethodEasyCacheKey extends AbstractEasyCacheKey {
    private static final Logger log = LoggerFactory.getLogger(MethodEasyCacheKey.class);

    @Override
    protected void setPrams() {

    }

    public MethodEasyCacheKey() {
    }

    public MethodEasyCacheKey(String module, Method method, Object... args) {
        this.module = module;
        addByMethodAndArgs(method, args);
    }

    /**
     * Both null counts as a match; otherwise both must be present with equal length. Example: a
     * two-parameter method called with two arguments passes, while null names with an empty
     * argument array fails and the caller throws MethodArgsException.
     */
    private boolean checkArgsLength(String[] names, Object[] args) {
        if (names == null && args == null) {
            return true;
        }
        return names != null && args != null && names.length == args.length;
    }

    private void init() {
        if (getPostProcesses() == null) {
            AnnotationUtils.registerAnnotationHandler(this);
        }
    }

    private void addByMethodAndArgs(Method method, Object... args) {
        init();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        DefaultParameterNameDiscoverer discover = new DefaultParameterNameDiscoverer();
        String[] parameterNames = discover.getParameterNames(method);
        String methodName = method.getName();

        if (!checkArgsLength(parameterNames, args)) {
            throw new MethodArgsException("'" + methodName + "' 方法参数不匹配");
        }

        this.methodName = methodName;
        // All raw arguments are stored before any annotation handling, so injection for one
        // parameter runs with every parameter already in place; a null argument array adds
        // nothing.
        for (int i = 0; args != null && i < args.length; i++) {
            prams.put(parameterNames[i], args[i]);
        }

        log.debug("模块：[{}] 方法：[{}] 原始参数注入 {}", module, methodName, Arrays.toString(parameterNames));

        for (int i = 0; args != null && i < args.length; i++) {
            if (parameterAnnotations[i].length != 0) {
                try {
                    injectionParameter(parameterNames[i], args[i], parameterAnnotations[i]);
                } catch (IllegalAccessException e) {
                    // Access failures are only printed, and the loop goes on with the remaining
                    // parameters.
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Builder {
        private Method method;
        private Object[] args;
        private String module = EasyCacheKey.DEFAULT_MODULE;

        public Builder setMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder setArgs(Object[] args) {
            this.args = args;
            return this;
        }

        public Builder setModule(String module) {
            this.module = module;
            return this;
        }

        /**
         * Uses the module argument instead of the module set on this Builder.
         */
        public EasyCacheKey build(CacheMethod methodInvocation, String module) {
            return new MethodEasyCacheKey(module, methodInvocation.getMethod(), methodInvocation.getArguments());
        }

        public EasyCacheKey build(CacheMethod methodInvocation) {
            return new MethodEasyCacheKey(module, methodInvocation.getMethod(), methodInvocation.getArguments());
        }

        public EasyCacheKey build() {
            return new MethodEasyCacheKey(module, method, args);
        }
    }
}
