/*
 * Builds cache key text of the form module:method&{params JSON} and reads it back. Parameters
 * arrive through injectionParameter, where InjectPostProcess hooks act on each one before it is
 * stored in prams. Subclasses may also fill prams in setPrams, which init runs once, on first use
 * by most accessors. getKey returns an explicit non-blank key, or else builds one from the
 * non-excluded params through getKeyWithPram. That method hands the chosen values to coalescence
 * through the ancillary map under tmp_key and keeps the result in key. parse turns such text back
 * into a DefaultEasyCacheKey.
 */
package club.zalvelio.easycache.key;

import club.zalvelio.easycache.component.InjectPostProcess;
import club.zalvelio.easycache.component.Pram;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEasyCacheKey implements EasyCacheKey {
    private static final Logger log = LoggerFactory.getLogger(AbstractEasyCacheKey.class);

    /**
     * Ancillary slot for the map chosen by the latest getKeyWithPram; coalescence serialises
     * whatever it holds.
     */
    protected final String CURRENT_PARAM_KEY = "tmp_key";
    /**
     * ":" ends the module and "&" starts the params JSON; parse splits on the same two, so keys
     * already written depend on these values.
     */
    protected final String DEFAULT_DELIMIT_GROUP = ":";
    protected final String DEFAULT_DELIMIT_PRAM = "&";

    protected JSONObject prams = new JSONObject();

    protected String methodName;
    protected String module;
    /**
     * Once this is non-blank, getKey returns it unchanged, so parameters injected after the first
     * build do not alter the key.
     */
    private String key;
    /**
     * Names left out of the built key; filled through addIgnorePram.
     */
    public Set<String> excludes = new HashSet<>();

    public Map<String, Object> ancillary = new HashMap<>();


    private boolean start;

    // 侵入接口
    private InjectPostProcess[] postProcesses;


    protected abstract void setPrams();

    protected AbstractEasyCacheKey() {
    }

    public void affiliated(String key, Object anc) {
        ancillary.put(key, anc);
    }

    public Object obtain(String key) {
        return ancillary.get(key);
    }

    public Object consume(String key) {
        return ancillary.remove(key);
    }

    /**
     * getPrams, getModule, addIgnorePram, injectionParameter, prefix and coalescence skip init, so
     * they can see prams before setPrams has run.
     */
    private void init() {
        if (!start) {
            setPrams();
            start = true;
        }
    }

    /**
     * Unknown names are dropped, so a parameter must be injected before it can be ignored.
     */
    public void addIgnorePram(String param) {
        if (prams.containsKey(param)) {
            excludes.add(param);
        }
    }

    @Override
    public void setKey(String key) {
        init();
        this.key = key;
    }

    public void setPostProcesses(InjectPostProcess[] postProcesses) {
        this.postProcesses = postProcesses;
    }

    public InjectPostProcess[] getPostProcesses() {
        return postProcesses;
    }

    @Override
    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * True for String, Integer, Long, Double, Short, Byte, Character and Boolean; null gives
     * false, because instanceof fails on it.
     */
    public static boolean paramIsBasicReferenceType(Object pram) {
        if (pram instanceof String) {
            return true;
        }
        if (pram instanceof Integer) {
            return true;
        }
        if (pram instanceof Long) {
            return true;
        }
        if (pram instanceof Double) {
            return true;
        }
        if (pram instanceof Short) {
            return true;
        }
        if (pram instanceof Byte) {
            return true;
        }
        if (pram instanceof Character) {
            return true;
        }
        return pram instanceof Boolean;
    }


    /**
     * Reads postProcesses directly, so setPostProcesses must run first.
     */
    public void injectionParameter(String paramName, Object param, Annotation[] annotations) throws IllegalAccessException {
        Pram pram = new Pram(paramName, param);
        for (InjectPostProcess postProcess : postProcesses) {
            postProcess.postProcessBeforeInject(annotations, this, pram);
        }

        // Each pre-hook receives the previous answer and returns the next, so the last hook
        // decides; with no hooks the parameter is stored.
        boolean isInject = true;
        for (InjectPostProcess postProcess : postProcesses) {
            isInject = postProcess.postProcessPreInject(isInject, annotations, this, pram);
        }

        if (isInject) {
            log.debug("模块：[{}] 方法：[{}] 参数注入 {} -> {}", module, methodName, pram.getPramName(), pram.getPram());
            // A repeated name replaces the earlier value.
            prams.put(pram.getPramName(), pram.getPram());

        }

        // After-hooks also run for rejected parameters, and isInject tells them the outcome.
        for (InjectPostProcess postProcess : postProcesses) {
            postProcess.postProcessAfterInject(isInject, annotations, this, pram.getPramName(), pram.getPram());
        }
    }


    @Override
    public JSONObject getPrams() {
        return prams;
    }

    @Override
    public boolean containsPramName(String pramName) {
        init();
        return prams.containsKey(pramName);
    }

    @Override
    public boolean isEmptyByPramName(String pramName) {
        init();
        return !containsPramName(pramName) || prams.get(pramName) == null;
    }

    @Override
    public String getMethodName() {
        init();
        return methodName;
    }

    @Override
    public String getModule() {
        return module;
    }


    /**
     * Example: with no key set, prams {id:1,page:2}, page excluded, module user and method get,
     * this yields user:get&{"id":1}. With prams empty, coalescence runs directly and key stays
     * unset.
     */
    @Override
    public String getKey() {
        init();
        return Optional.ofNullable(key).filter(StringUtils::isNotBlank)
                .orElseGet(() -> {
                    if (prams.isEmpty()) {
                        return coalescence();
                    } else {
                        return getKeyWithPram(prams.keySet().stream().filter(p -> !excludes.contains(p)).toArray(String[]::new));
                    }
                });
    }

    /**
     * 规范取参方式
     */

    private Object getValue(String pram) {
        init();
        if (prams.containsKey(pram)) {
            return prams.get(pram);
        }
        String[] fields = pram.split("\\.");
        JSONObject tmp = prams.getJSONObject(fields[0]);
        for (int i = 1; i < fields.length - 1; i++) {
            tmp = tmp.getJSONObject(fields[i]);
        }
        return tmp.get(fields[fields.length - 1]);
    }

    private <T> T getValue(String pram, Class<T> type) {
        init();
        String[] fields = pram.split("\\.");
        JSONObject tmp = prams.getJSONObject(fields[0]);
        for (int i = 1; i < fields.length - 1; i++) {
            tmp = tmp.getJSONObject(fields[i]);
        }
        return tmp.getObject(fields[fields.length - 1], type);
    }

    /**
     * Each entry is a name, a dotted path or alias=path. "uid=user.id" stores the path's value
     * under uid, "user.id" stores it under id, and "name" stores it under name. Plain names that
     * are missing or null are skipped; path values are stored even when null.
     */
    protected Map<String, Object> createPramString(String... pramName) {
        Map<String, Object> ps = new HashMap<>();
        for (String pram : pramName) {
            String key = "@";
            if (pram.contains("=")) {
                String[] split = pram.split("=");
                pram = split[1];
                key = split[0];
            }
            if (pram.contains(".")) {
                String[] split = pram.split("\\.");
                key = "@".equals(key) ? split[split.length - 1] : key;
                ps.put(key, getValue(pram));
            } else if (!isEmptyByPramName(pram)) {
                key = "@".equals(key) ? pram : key;
                ps.put(key, prams.get(pram));
            }

        }
        return ps;
    }

    @Override
    public String getKeyWithPram(String... pramName) {
        init();
        Map<String, Object> ps = createPramString(pramName);
        affiliated(CURRENT_PARAM_KEY, ps);
        key = coalescence();
        log.debug("模块：[{}] 方法：[{}] 构建存储key -> {}", module, methodName, key);
        return key;
    }

    @Override
    public <T> T getPram(String name, Class<T> type) {
        init();
        if (name.contains(".")) {
            return getValue(name, type);
        } else {
            return prams.getObject(name, type);
        }
    }

    @Override
    public Object getPram(String name) {
        init();
        // Suffix match on the first parameter in prams' key order, so "*.id" also matches uid; no
        // match gives null.
        if (name.startsWith("*.")) {
            String s = prams.keySet().stream().filter(p -> p.endsWith(name.replace("*.", ""))).findFirst().orElse(null);
            return s == null ? null : prams.get(s);
        } else if (name.contains(".")) {
            return getValue(name);
        } else {
            return prams.get(name);
        }
    }


    @Override
    public boolean equalsModuleAndMethodName(EasyCacheKey key) {
        init();
        return this.getModule().equals(key.getModule()) && this.getMethodName().equals(key.getMethodName());
    }

    @Override
    public boolean equalsPram(EasyCacheKey key, String... pramName) {
        // Both keys get their stored key and tmp_key replaced by the key built from pramName.
        init();
        return this.getKeyWithPram(pramName).equals(key.getKeyWithPram(pramName));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractEasyCacheKey that = (AbstractEasyCacheKey) o;

        // start is compared, so keys with equal params differ if only one side has run setPrams;
        // excludes and ancillary are not compared.
        return start == that.start &&
                Objects.equals(prams, that.prams) &&
                Objects.equals(methodName, that.methodName) &&
                Objects.equals(module, that.module) &&
                Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prams,methodName, module, key, start);
    }

    /**
     * Only the first given key with the same module and method decides: each of this key's
     * parameters must equal that key's getPram("*."+name). Example: this {id:1} matches another
     * such key holding {uid:1}, through the suffix lookup. No keys, or none matching, gives false.
     */
    @Override
    public boolean minContainsPramByKeys(EasyCacheKey... key) {
        init();
        for (EasyCacheKey easyCacheKey : key) {
            if (equalsModuleAndMethodName(easyCacheKey)) {
                for (String pramName : this.prams.keySet()) {
                    Object value = easyCacheKey.getPram("*." + pramName);
                    if (!Objects.equals(this.prams.get(pramName), value)) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public String coalescence() {
        return prefix() + JSON.toJSONString(obtain(CURRENT_PARAM_KEY));
    }

    @Override
    public String prefix() {
        return module + DEFAULT_DELIMIT_GROUP + methodName + DEFAULT_DELIMIT_PRAM;
    }

    /**
     * Module is the text before the first ":", and the method name runs up to the first "&". The
     * JSON runs from that "&" to the end. So "user:get&{"id":1}" parses to module user,
     * method get, params {"id":1}.
     */
    @Override
    public EasyCacheKey parse(String sources) {
        log.debug("模块：[{}] 方法：[{}] 原始Key -> {}", this.module, this.methodName, sources);
        // The result depends only on sources; this instance's module and method appear only in the
        // log line.
        String module = sources.split(DEFAULT_DELIMIT_GROUP)[0];
        String methodName = sources.substring(sources.indexOf(DEFAULT_DELIMIT_GROUP) + 1,
                sources.indexOf(DEFAULT_DELIMIT_PRAM));
        JSONObject ps = JSONObject.parseObject(sources.substring(sources.indexOf(DEFAULT_DELIMIT_PRAM) + 1));
        EasyCacheKey key = new DefaultEasyCacheKey.Builder().setModule(module).setMethodName(methodName).setPram(ps).build();
        log.debug("模块：[{}] 方法：[{}] 解析Key -> {}", module, methodName, key);
        return key;
    }

    @Override
    public String toString() {
        return "全局：[" + module + "]-[" + methodName + "()]-" + getPrams() + "-" + excludes;
    }
}
