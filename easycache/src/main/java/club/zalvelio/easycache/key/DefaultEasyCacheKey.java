/*
 * Builds cache keys from explicit values: the Builder gathers a module (DEFAULT_MODULE unless
 * changed), a method name, named parameters, excluded names and an ancillary map. build passes the
 * first four to the constructor and then attaches the ancillary map. copyWith seeds a Builder from
 * an existing key so it can be changed and rebuilt.
 */
package club.zalvelio.easycache.key;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 默认缓存KEY 实现
 */
public class DefaultEasyCacheKey extends AbstractEasyCacheKey {
    @Override
    protected void setPrams() {

    }

    public DefaultEasyCacheKey() {
    }

    public DefaultEasyCacheKey(String methodName, String module, JSONObject prams, Set<String> exclude) {
        // Entries are copied into the inherited parameter map, while the exclude set is kept by
        // reference.
        this.prams.putAll(prams);
        this.methodName = methodName;
        this.module = module;
        this.excludes = exclude;
    }

    @Data
    public static class Builder {
        private JSONObject prams = new JSONObject();

        private String methodName;

        private String module = DEFAULT_MODULE;

        private Set<String> excludes = new HashSet<>();
        private Map<String, Object> ancillary = new HashMap<>();

        public Builder addPram(String fieldName, Object fieldValue) {
            prams.put(fieldName, fieldValue);
            return this;
        }

        /**
         * Replaces the whole parameter object, dropping values added earlier with addPram.
         */
        public Builder setPram(JSONObject pram) {
            this.prams = pram;
            return this;
        }

        public Builder setModule(String module) {
            this.module = module;
            return this;
        }

        public Builder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder ignorePram(String name) {
            excludes.add(name);
            return this;
        }

        public Builder copyWith(EasyCacheKey key) {
            methodName = key.getMethodName();
            module = key.getModule();
            prams = (JSONObject) key.getPrams();
            // Excludes and ancillary are taken as the same objects, not copies. The casts throw
            // ClassCastException unless the key is an AbstractEasyCacheKey whose getPrams returns
            // a JSONObject.
            excludes = ((AbstractEasyCacheKey) key).excludes;
            ancillary = ((AbstractEasyCacheKey) key).ancillary;
            return this;
        }

        public EasyCacheKey build() {
            DefaultEasyCacheKey cacheKey = new DefaultEasyCacheKey(methodName, module, prams, excludes);
            cacheKey.ancillary = ancillary;
            return cacheKey;
        }
    }
}
