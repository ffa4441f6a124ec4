/*
 * Binds the easycache settings and holds EMPTY_STRING, the placeholder that the configuration
 * class compares with the inner path and the redis password to tell when they were left unset.
 */
package club.zalvelio.easycache.core.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Easy Cache 配置文件 解析
 */
@Data
@ConfigurationProperties(prefix = "easycache")
public class EasyCacheProperties {
    @Autowired
    private Engine engine;
    @Autowired
    private Inner inner;
    @Autowired
    private Redis redis;
    /**
     * When easycache.context.type is absent, the default after the colon gives an empty string,
     * which the enhancer bean treats as blank and skips.
     */
    @Value("${easycache.context.type:}")
    private String type;
    @Value("${easycache.context.func:}")
    private String func;
    // 表示未配置的占位值
    public static final String EMPTY_STRING = "$s^";
}
