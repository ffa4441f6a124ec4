package club.zalvelio.easycache.cache.union;

import club.zalvelio.easycache.key.EasyCacheKey;

/**
 * 模块节点同步器
 *
 */
public interface ModuleSynchronizer {
    /**
     * 同步模块之间的节点注册信息
     * 
     * @param node 节点ID
     */
    void async(String node);

    /**
     * 映射
     *
     * @param key key
     * @param easyCacheKey key
     */
    void mappingKey(String key, EasyCacheKey easyCacheKey);

    /**
     * 获取映射的key
     *
     * @param key key
     * @return key
     */
    EasyCacheKey removeKey(String key);
}
