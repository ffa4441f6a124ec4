package club.zalvelio.easycache.component;

import club.zalvelio.easycache.key.AbstractEasyCacheKey;

import java.lang.annotation.Annotation;

/**
 * 注入对象的前后处理 <br>
 *     在值注入前前后的处理
 */
public interface InjectPostProcess extends PostProcess {

    /**
     * 注入参数前处理
     * @param injectList 注入参数集合
     * @param key 当前调用key
     * @param target 当前调用方法及参数
     */
    void postProcessBeforeInject(Annotation[] injectList, AbstractEasyCacheKey key,Pram target);

    /**
     *
     * @param pre 前一处理结果
     * @param injectList 注入参数集合
     * @param key 当前调用key
     * @param target 当前调用方法及参数
     * @return 是否允许注入
     */
    default boolean postProcessPreInject(boolean pre,Annotation[] injectList, AbstractEasyCacheKey key,Pram target) {
        // Default ignores pre and every argument and always allows injection; an override can pass
        // on or veto the previous processor's decision given in pre.
        return true;
    }

    /**
     * @param pre 是否允许注入
     * @param injectList 注入参数集合
     * @param key 当前调用key
     * @param field 当前注入的标记属性
     * @param val 最终注入的值
     */
    void postProcessAfterInject(boolean pre,Annotation[] injectList, AbstractEasyCacheKey key,String field,Object val);
}
