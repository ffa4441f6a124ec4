/*
 * Binds the easycache.redis properties: where the Redis server is and limits for idle connections,
 * with defaults that reach a local server on the standard port 6379.
 */
package club.zalvelio.easycache.core.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis 缓存引擎配置, times in milliseconds
 */
@Data
@ConfigurationProperties(prefix = "easycache.redis")
public class Redis {
    private String host = "localhost";
    private int port = 6379;
    private String password = EasyCacheProperties.EMPTY_STRING; // 未配置时不使用密码
    private int minIdle = 0;
    private int maxIdle = 8;
    private long maxWait = 3000;
    private long timeBetweenEvictionRuns = 30000;
    private long minEvictableIdleTime = 60000;
}
