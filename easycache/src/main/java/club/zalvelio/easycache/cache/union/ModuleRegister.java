package club.zalvelio.easycache.cache.union;

/**
 * 模块注册
 *
 */
public interface ModuleRegister {

    /**
     * 正常状态
     */
    String NORMAL = "0";

    /**
     * 死状态
     */
    String DEATH = "-1";

    /**
     * 已经存在
     */
    String EXISTS = "1";

    /**
     * 节点前缀
     */
    String NODE_PREFIX = "node&";

    /**
     * 模块守护进程前缀
     */
    String GUARD_PREFIX = "guard&";

    /**
     * 节点同步消息前缀
     */
    String ASYNC_PREFIX = "async&";

    /**
     * 删除
     */
    String ASYNC_DEL = "del";

    /**
     * 设置缓存
     */
    String ASYNC_SET = "set";

    /**
     * 空值
     */
    String EMPTY = "empty";

    /**
     * 注册
     *
     * @param module 模块名
     */
    void register(String module);

    /**
     * 注销
     *
     * @param module 模块名
     */
    void repeal(String module);

}
