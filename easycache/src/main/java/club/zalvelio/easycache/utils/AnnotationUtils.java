/*
 * Builds cache-key parameters from Param annotations and holds the shared, fixed sets of
 * annotation handlers. createByParams walks each Param and either reads a literal value or
 * resolves a reference through addIfHasParamToKeyThenThrowException and getByRef. A reference may
 * name a key parameter, a dotted path inside one, or a ${...} entry in the key's ancillary
 * context. The handler arrays are static and given to keys and enhancers as the same instances,
 * while the accessor methods return fresh ordered copies.
 */
package club.zalvelio.easycache.utils;

import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.component.InjectPostProcess;
import club.zalvelio.easycache.component.annotation.Param;
import club.zalvelio.easycache.component.annotation.handler.AnnotationCacheCustomizationPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationCacheMethodInvokeCustomizationPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationExpireAutoSetPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationIgnoreFieldPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationInvokeExceptionHandler;
import club.zalvelio.easycache.component.annotation.handler.AnnotationModuleAutoSetPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationParamFiledPostProcess;
import club.zalvelio.easycache.component.annotation.handler.AnnotationRemoveHandler;
import club.zalvelio.easycache.component.annotation.handler.ModuleRegisToRedisHandler;
import club.zalvelio.easycache.component.annotation.handler.TimerWithExecution;
import club.zalvelio.easycache.exception.ParameterException;
import club.zalvelio.easycache.key.AbstractEasyCacheKey;
import club.zalvelio.easycache.key.DefaultEasyCacheKey;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;
import club.zalvelio.easycache.method.core.CacheEnhancer;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：注解处理工具类
 */
public class AnnotationUtils {

    /**
     * Marks a Param attribute as unset; each name, value and ref is compared against it to choose
     * a case.
     */
    public static final String PRAM_NULL = "$_&";
    public static final AnnotationIgnoreFieldPostProcess ignoreField = new AnnotationIgnoreFieldPostProcess();
    public static final AnnotationParamFiledPostProcess paramField = new AnnotationParamFiledPostProcess();
    /**
     * This one array is set on every AbstractEasyCacheKey by the method below.
     */
    public static final InjectPostProcess[] injects = new InjectPostProcess[]{
            ignoreField, paramField
    };

    public static void registerAnnotationHandler(AbstractEasyCacheKey key){
        key.setPostProcesses(injects);
    }

    /**
     * Three cases per Param: no name means the ref is copied under its own name; a name without a
     * value means the ref's value is stored under the name; a name with a value stores the literal
     * converted to param.type(). Afterwards every name in pas that no name-less ref listed is
     * marked ignored.
     */
    public static EasyCacheKey createByParams(Param[] params, DefaultEasyCacheKey.Builder builder, EasyCacheKey key, Set<String> pas)
    {
        Set<String> ps = new HashSet<>();
        for (Param param : params) {
            if(PRAM_NULL.equals(param.name())){
                if(PRAM_NULL.equals(param.ref())) {
                    throw new ParameterException("无效的参数 "+ key.toString() + "映射参数未定义，请补充name或ref参数");
                }else {
                    addIfHasParamToKeyThenThrowException(param.ref(), null, builder, key);
                    // Only name-less refs are recorded, with ${ and } removed, so named refs and
                    // literals never protect a parameter from being ignored.
                    ps.add(param.ref().replace("${", "").replace("}", ""));
                }
            } else if (PRAM_NULL.equals(param.value())) {
                if(PRAM_NULL.equals(param.ref())) {
                    throw new ParameterException("无效的参数 "+ key.toString() + "无法确定"+param.name()+"映射的值，请补充ref或value参数");
                }else {
                    addIfHasParamToKeyThenThrowException(param.ref(), param.name(), builder, key);
                }
            }else {
                builder.addPram(param.name(), InstanceUtils.switchByType(param.value(),param.type()));
            }
        }

        // When pas is null, the key's current parameter names are used, which requires getPrams()
        // to return a JSONObject.
        pas = pas == null ? ((JSONObject)key.getPrams()).keySet() : pas;
        pas.stream().filter(p -> !ps.contains(p)).forEach(builder::ignorePram);

        return builder.build();
    }

    /**
     * Resolves ref into the builder. For example, ref "a.b.c" with no name gives field [a, b, c]:
     * a must hold an object, b is read from it, and the value at c is stored under "a.b.c". No
     * match throws ParameterException.
     */
    private static void addIfHasParamToKeyThenThrowException(String ref, String name, DefaultEasyCacheKey.Builder builder, EasyCacheKey key) {
        // 获取 key 的ancillary
        boolean att=false;
        String ctx=null;
        if(ref.startsWith("${")){
            // Captures the text between ${ and }; that text must be a key of the key's ancillary
            // map, or ParameterException is thrown.
            String r = "\\$\\{([^\\}]+)\\}";
            Pattern pattern = Pattern.compile(r);
            Matcher matcher = pattern.matcher(ref);
            if (matcher.find()) {
                ctx=matcher.group(1);
                if (!((AbstractEasyCacheKey) key).ancillary.containsKey(ctx)) {
                    throw new ParameterException("上下文中为找不到 "+ ref);
                }
                att=true;
            }
        }

        // Direct copy when ref is a top-level parameter name, or a context ref whose raw text has
        // no dot.
        if (key.containsPramName(ref)|| (att && !ref.contains("."))) {
            if(name!= null){
                builder.addPram(name, getByRef(att ?ctx :ref, (AbstractEasyCacheKey) key, att));
            }else {
                builder.addPram(att ?ctx:ref, getByRef(att ?ctx :ref, (AbstractEasyCacheKey) key, att));
            }
        } else if (ref.contains(".") || att) {
            String[] field = ref.split("\\.");
            JSONObject prams;
            try {
                // Without a context ref this is the whole parameter map; with one it is the
                // context object converted to JSON, which is also stored whole under the context
                // name.
                prams = (JSONObject) getByRef(att ?ctx :ref, (AbstractEasyCacheKey) key, att);
                if(att){
                    builder.addPram(ctx,prams);
                }
            }catch (Exception e){
                // Any failure here, including a value that is not a JSON object, is reported as
                // ParameterException.
                throw new ParameterException("参数 "+ ref + " 不支持.操作");
            }
            // 支持的数据必须是引用类型。
            if (AbstractEasyCacheKey.paramIsBasicReferenceType(prams.get(field[0]))){
                throw new ParameterException("参数不支持解析或者该参数已被修改？ "+ ref);
            }

            // With a context ref the walk starts at the context object; otherwise at the first
            // segment. Middle segments are each stepped into, and the last segment is read as the
            // value.
            JSONObject pre = att?prams:prams.getJSONObject(field[0]);
            for (int i = 1; i < field.length - 1; i++) {
                pre = pre.getJSONObject(field[i]);
            }
            if(name!= null){
                builder.addPram(name,pre.get(field[field.length-1]));

            }else {
                builder.addPram(ref.replace("${", "").replace("}", ""), pre.get(field[field.length-1]));
            }
        }else {
            throw new ParameterException("没有找到 "+ ref);
        }
    }

    /**
     * Context refs read key.obtain converted to JSON; dotted refs return the whole parameter map
     * for the caller to walk; plain refs return a single parameter.
     */
    private static Object getByRef(String ref, AbstractEasyCacheKey key, boolean att) {
        if(att){
            return JSONObject.toJSON(key.obtain(ref));
        }else {
            return ref.contains(".") ?  key.getPrams() : key.getPrams().get(ref);
        }
    }

    private static CachePostProcess[] saveCache=new CachePostProcess[]{
            new AnnotationCacheCustomizationPostProcess(),
            new AnnotationExpireAutoSetPostProcess(),
            new AnnotationInvokeExceptionHandler()
    };

    /**
     * Returns a new insertion-ordered set on each call, so changing it leaves the shared array
     * unchanged; the handler objects themselves are shared.
     */
    public static Set<CachePostProcess> cachePostProcess(){
        return new LinkedHashSet<>(Arrays.asList(saveCache));
    }


    private static InvokePostProcess<CacheMethod>[] postProcesses = new InvokePostProcess[] {
            new AnnotationCacheMethodInvokeCustomizationPostProcess(),
            new AnnotationModuleAutoSetPostProcess(),
            new AnnotationRemoveHandler(),
            new ModuleRegisToRedisHandler(),
            new TimerWithExecution(),
    };

    public static Set<InvokePostProcess<CacheMethod>> invokePostProcess() {
        return new LinkedHashSet<>(Arrays.asList(postProcesses));
    }


    /**
     * Hands the shared arrays themselves to the enhancer, unlike the two accessors above, which
     * return copies.
     */
    public static void registerAnnotationHandler(CacheEnhancer enhancer){
        enhancer.setCachePostProcesses(saveCache);
        enhancer.setInvokePostProcesses(postProcesses);
    }
}
