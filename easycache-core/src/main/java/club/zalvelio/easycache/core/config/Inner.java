package club.zalvelio.easycache.core.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 本地缓存引擎配置
 */
@Data
@ConfigurationProperties(prefix = "easycache.inner")
public class Inner {
    /**
     * JSON file the store is saved to; unset means EasyCacheConfiguration.defaultDbPath()
     */
    private String path = EasyCacheProperties.EMPTY_STRING;
    private int size = 10000; // 最多缓存条数
}
