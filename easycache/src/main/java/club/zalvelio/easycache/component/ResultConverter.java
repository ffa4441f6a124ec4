package club.zalvelio.easycache.component;

/**
 * 结果转换器
 *
 *  允许自定义异常返回的结果
 * @see InvokeException
 * @see OriginalResultConverter
 */
public interface ResultConverter {

    /**
    * 结果转换
     * @param result 原始异常结果
     * @return 转换后的结果
    */
    Object conversion(Object result);
}
