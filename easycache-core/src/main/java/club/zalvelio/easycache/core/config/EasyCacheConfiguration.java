/*
 * Spring Boot configuration that binds the four easycache property classes, imports the
 * PointEasyCache aspect and builds the PointEasyCacheEnhancer that the aspect uses. Building the
 * enhancer first copies the optional type and func settings into the static CacheConfiguration. It
 * then picks a storage engine from engine.module and a value serializer from engine.serializer,
 * and finally registers the enhancer with AnnotationUtils. The inner, redis and level2 builders
 * read the injected Inner, Redis and Engine beans, and the inner builder may write a resolved file
 * path back into the Inner bean.
 */
package club.zalvelio.easycache.core.config;

import club.zalvelio.easycache.cache.CacheAdapter;
import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.cache.inner.InnerCache;
import club.zalvelio.easycache.cache.redis.RedisCache;
import club.zalvelio.easycache.cache.union.Level2Cache;
import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.config.CacheConfiguration;
import club.zalvelio.easycache.component.config.Config;
import club.zalvelio.easycache.core.PointEasyCache;
import club.zalvelio.easycache.exception.InitException;
import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.core.PointEasyCacheEnhancer;
import club.zalvelio.easycache.utils.AnnotationUtils;

import com.github.houbb.cache.core.support.load.CacheLoads;
import com.github.houbb.cache.core.support.persist.CachePersists;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.JedisPoolConfig;

/**
 * 配置类
 */
@Configuration
@EnableConfigurationProperties({
        EasyCacheProperties.class,
        Inner.class,
        Redis.class,
        Engine.class
})
@Import(PointEasyCache.class)
@ConditionalOnClass(PointEasyCache.class)
public class EasyCacheConfiguration {
    private static final Logger log = LoggerFactory.getLogger(EasyCacheConfiguration.class);
    @Autowired
    private EasyCacheProperties easyCacheProperties;
    @Autowired
    private Engine engine;
    @Autowired
    private Inner inner;
    @Autowired
    private Redis redis;

    /**
     * 引擎_切面处理器
     */
    @Bean
    @Conditional(EngineSwitch.class)
    public PointEasyCacheEnhancer pointEasyCacheEnhancer() throws ClassNotFoundException {
        // The type setting must be a fully qualified class name; Class.forName throws
        // ClassNotFoundException for an unknown name, which fails creation of this bean.
        if (StringUtils.isNotBlank(easyCacheProperties.getType())) {
            CacheConfiguration.set(Config.CONTEXT, Class.forName(easyCacheProperties.getType()));
        }
        if (StringUtils.isNotBlank(easyCacheProperties.getFunc())) {
            CacheConfiguration.set(Config.CONTEXT_NAME, easyCacheProperties.getFunc());
        }
        PointEasyCacheEnhancer easyCacheEnhancer = new PointEasyCacheEnhancer();
        // The engine and serializer are set before registration, so the enhancer is complete when
        // AnnotationUtils receives it. getByConfig runs here and again in each engine builder, and
        // each call returns the same Serializer constant for the same setting.
        easyCacheEnhancer.setDatabase(structureEngine());
        easyCacheEnhancer.setSerializer(getByConfig());

        AnnotationUtils.registerAnnotationHandler(easyCacheEnhancer);
        return easyCacheEnhancer;
    }

    /**
     * 构造缓存引擎
     */
    private CacheAdapter structureEngine() {
        // The module match is exact and case-sensitive: 'inner' selects the file-backed cache,
        // while 'Inner' or any other unknown value throws InitException at startup.
        switch (engine.getModule()) {
            case "level2":
                return structureLevel2CacheEngine(inner, redis, engine);
            case "inner":
                return structureInnerCacheEngine(inner, engine);
            case "redis":
                return structureRedisCacheEngine(redis);
            default:
                throw new InitException("无法解析缓存引擎 【" + engine.getModule() + "】 可选【level2】|【inner】|【redis】");
        }
    }

    /**
     * 构造【inner】引擎
     */
    private InnerCache structureInnerCacheEngine(Inner inner, Engine engine) {
        InnerCache.Builder builder = new InnerCache.Builder();
        // When the configured path equals EMPTY_STRING, the default path is written back into the
        // shared Inner bean, so a level2 build and any later reader see the resolved path.
        if (EasyCacheProperties.EMPTY_STRING.equals(inner.getPath())) {
            inner.setPath(defaultDbPath());
        }
        // Existing data is loaded only when the file is present, so on a first start the cache
        // begins empty; persistence is configured for that same path in every case.
        if (new File(inner.getPath()).exists()) {
            // 加载数据
            builder.load(CacheLoads.dbJson(inner.getPath()));
        }
        builder.size(inner.getSize());
        InnerCache adapter = builder.persist(CachePersists.dbJson(inner.getPath())).build();
        adapter.setSerializer(getByConfig());
        return adapter;
    }

    private ValueSerializer getByConfig() {
        switch (engine.getSerializer()) {
            // Only the all-lowercase and all-uppercase spellings are accepted; for example, 'Gson'
            // falls to the default branch and throws SerializeException.
            case "gson", "GSON" -> {
                return club.zalvelio.easycache.component.handler.Serializer.GSON;
            }
            case "json", "JSON" -> {
                log.warn("不推荐使用【JSON】序列化");
                return club.zalvelio.easycache.component.handler.Serializer.JSON;
            }
            default -> throw new SerializeException("不支持序列化 '" + engine.getSerializer() + "' 可选【gson】|【json】");
        }
    }

    /**
     * 构造【redis】引擎
     */
    private RedisCache structureRedisCacheEngine(Redis redisConfig) {
        RedisCache.Builder builder = new RedisCache.Builder();
        // 序列化方式
        builder.serializer(getByConfig());
        // 连接池配置
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMinIdle(redisConfig.getMinIdle());
        config.setMaxIdle(redisConfig.getMaxIdle());
        // maxWait, timeBetweenEvictionRuns and minEvictableIdleTime are read as milliseconds; for
        // example, a value of 3000 becomes a three-second Duration.
        config.setMaxWait(Duration.ofMillis(redisConfig.getMaxWait()));
        config.setTimeBetweenEvictionRuns(Duration.ofMillis(redisConfig.getTimeBetweenEvictionRuns()));
        config.setMinEvictableIdleTime(Duration.ofMillis(redisConfig.getMinEvictableIdleTime()));
        builder.config(config);
        // redis的端口
        builder.port(redisConfig.getPort());
        // The password is passed to the builder only when it differs from EMPTY_STRING; otherwise
        // no password is set on the builder.
        if (!redisConfig.getPassword().equals(EasyCacheProperties.EMPTY_STRING)) {
            builder.password(redisConfig.getPassword());
        }
        builder.host(redisConfig.getHost());
        return builder.build();
    }

    /**
     * 构造【level2】引擎
     */
    private CacheAdapter structureLevel2CacheEngine(Inner inner, Redis redis, Engine engine) {
        // The level2 engine wraps a newly built inner cache and a newly built redis cache, each
        // made from the same settings that the single-engine modes use.
        return new Level2Cache(
                structureInnerCacheEngine(inner, engine),
                structureRedisCacheEngine(redis)
        );
    }

    /**
     * 注册自定义注解处理器
     */
    private void registerHandler(EasyCacheProperties easyCacheProperties, PointEasyCacheEnhancer enhancer) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        // Collects the invoke and cache post-processors known to AnnotationUtils and installs them
        // on the enhancer as arrays.
        Set<InvokePostProcess<CacheMethod>> invokePostProcesses = AnnotationUtils.invokePostProcess();
        Set<CachePostProcess> cachePostProcess = AnnotationUtils.cachePostProcess();
        enhancer.setCachePostProcesses(cachePostProcess.toArray(new CachePostProcess[0]));
        enhancer.setInvokePostProcesses(invokePostProcesses.toArray(new InvokePostProcess[0]));
    }

    /**
     * 缓存默认存储文件地址
     */
    public static String defaultDbPath() {
        // The path is resolved against the JVM working directory: a process started in /app gets
        // /app/src/main/resources/easycache.rdb.
        return System.getProperty("user.dir") + "/src/main/resources/easycache.rdb";
    }
}
