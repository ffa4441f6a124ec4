/*
 * Spring condition that guards the enhancer bean. It reads easycache.engine.module from the
 * environment only to log it, and it returns true in every case, so the bean is always registered.
 */
package club.zalvelio.easycache.core.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EngineSwitch implements Condition {
    private static final Logger log = LoggerFactory.getLogger(EngineSwitch.class);

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
        String property = context.getEnvironment().getProperty("easycache.engine.module", String.class);
        log.info("EasyCache 加载引擎 [{}]", property);
        return true;
    }
}
