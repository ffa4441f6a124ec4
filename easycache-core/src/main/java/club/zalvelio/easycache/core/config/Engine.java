package club.zalvelio.easycache.core.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 缓存引擎配置
 */
@Data
@ConfigurationProperties(prefix = "easycache.engine")
public class Engine {
    private String serializer = "gson"; // gson json 【默认gson】
    /**
     * Must be exactly "level2", "inner" or "redis". Any other value throws InitException when the
     * enhancer bean is built.
     */
    private String module = "inner"; // level2 inner redis 【默认inner】
}
