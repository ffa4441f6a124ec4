package club.zalvelio.easycache.cache.redis.utils.lock;

import redis.clients.jedis.JedisPubSub;

/**
 * Lock Jedis Api Interface
 *
 */
public interface LockCommand {

    /**
     * 基于jedis的执行lua脚本
     * lua script
     *
     * @param script 脚本
     * @param keyCount 键数量
     * @param params 参数
     * @return 指定参数
     */
    Object eval(String script, int keyCount, String... params);

    /**
     * 加载脚本-获取sha
     * load script.
     *
     * @param script 脚本
     * @return sha1
     */
    String scriptLoad(String script);

    /**
     * 通过sha1执行lua脚本
     * lua script sha1
     *
     * @param sha1 脚本sha1
     * @param keyCount 键数量
     * @param params 指定参数
     * @return 结果
     */
    Object evalsha(String sha1, int keyCount, String... params);

    /**
     * 监听
     * subscribe channel.
     *
     * @param task 任务
     * @param pubSub 监听
     * @param channels 频道
     */
    void subscribe(Runnable task, final JedisPubSub pubSub, final String... channels);
}
