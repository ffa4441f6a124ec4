package club.zalvelio.easycache.key;

import java.io.Serializable;

/**
 * 缓存KEY
 */
public interface EasyCacheKey extends Serializable, Parser<String, EasyCacheKey> {

    /**
     * Module used by both builders when none is set.
     */
    String DEFAULT_MODULE = "ky-cache";

    /**
     * 参数是否存在
     *
     * @param name 参数名
     * @return
     */
    boolean containsPramName(String name);

    /**
     * 判定参数是否为空
     *
     * @param name 参数名
     * @return
     */
    boolean isEmptyByPramName(String name);

    /**
     * 返回方法名
     *
     * @return 方法名
     */
    String getMethodName();

    /**
     * 返回模块名
     *
     * @return 模块名
     */
    String getModule();

    /**
     * KEY
     *
     * @return
     */
    String getKey();

    /**
     * 设置模块名
     *
     * @param module 模块名
     */
    void setModule(String module);

    /**
     * 设置方法名
     *
     * @param methodName 方法名
     */
    void setMethodName(String methodName);

    /**
     * 设置KEY
     *
     * @param key
     */
    void setKey(String key);

    /**
     * 得到KEY
     *
     * @param pramNames 参数名
     * @return
     */
    String getKeyWithPram(String... pramNames);

    /**
     * 得到参数
     *
     * @param name  参数名
     * @param clazz 参数类型
     * @param <T>
     * @return
     */
    <T> T getPram(String name, Class<T> clazz);

    /**
     * 得到参数
     *
     * @param name
     * @return
     */
    Object getPram(String name);

    /**
     * 得到所有参数
     *
     * @return
     */
    Object getPrams();

    /**
     * KEY前缀
     *
     * @return
     */
    String prefix();

    /**
     * 判定 模块和方法是否相同
     *
     * @param key
     * @return
     */
    default boolean equalsModuleAndMethodName(EasyCacheKey key) {
        // Throws NullPointerException if this key's module or method name is null. A null on the
        // other key only gives false.
        return this.getModule().equals(key.getModule()) &&
                this.getMethodName().equals(key.getMethodName());
    }

    /**
     * 判定 参数集合 是否相等
     *
     * @param key
     * @return
     */
    boolean equalsPram(EasyCacheKey key, String... prams);

    /**
     * 判定为参数集合为 子集关系
     *
     * @param keys 判断KEY， 可以允许多个，比如，目前方法一一个目前参数集，判断另外一个方法是否含有我方法的子集，或者我方法是否含有任一方法参数集的子集
     * @return
     */
    boolean minContainsPramByKeys(EasyCacheKey... keys);
}
