/*
 * Two serializer constants turn values into JSON text and back. JSON uses fastjson in both
 * directions. GSON uses Gson to encode and to decode into a class, but decodes without a class
 * through fastjson's JSONObject.parse. Both constants first test the text with fastjson's parser.
 * Text that parser rejects comes back as the raw string, or cast to the requested class, and any
 * exception on the way, a failed cast included, is rethrown as SerializeException.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.exception.SerializeException;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.annotation.Nonnull;

/**
 * Enum singletons, so each constant's state is shared by every caller. The encoded text keeps the
 * escapes that JSON strings need; GSON writes no HTML escapes.
 */
public enum  Serializer implements ValueSerializer<String> {

    @Deprecated
    JSON{
        @Override
        public String encode(Object data) throws SerializeException {
            return com.alibaba.fastjson.JSON.toJSONString(data);
        }

        @Override
        public Object decode(String sources) throws SerializeException {
            try {
                // isJSON only asks whether fastjson can parse the text; a parse failure is
                // swallowed there and simply picks the raw-text branch.
                if (!isJSON(sources)) {
                    return sources;
                } else {
                    return JSONObject.parse(sources);
                }
            } catch (Exception e) {
                throw new SerializeException(e);
            }
        }

        @Override
        public <V> V decode(@Nonnull String sources, @Nonnull Class<V> target) throws SerializeException {
            try {
                if (!isJSON(sources)) {
                    // This is a cast, not a conversion: a target that cannot hold a String makes
                    // it throw, and the catch below wraps that.
                    return target.cast(sources);
                } else {
                    return JSONObject.parseObject(sources, target);
                }
            } catch (Exception e) {
                throw new SerializeException(e);
            }
        }

        public boolean isJSON(String str) {
            boolean result = false;
            try {
                com.alibaba.fastjson.JSON.parse(str);
                result = true;
            } catch (Exception e) {
            }
            return result;
        }
    },
    GSON{
        private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        @Override
        public String encode(Object data) throws SerializeException {
            return gson.toJson(data);
        }

        @Override
        public Object decode(String sources) throws SerializeException {
            try {
                if (!isJSON(sources)) {
                    return sources;
                } else {
                    // Untyped decode goes through fastjson even in this constant, so JSON objects
                    // and arrays come back as fastjson's JSONObject and JSONArray.
                    return JSONObject.parse(sources);
                }
            } catch (Exception e) {
                throw new SerializeException(e);
            }
        }

        @Override
        public <V> V decode(@Nonnull String sources, @Nonnull Class<V> target) throws SerializeException {
            try {
                if (!isJSON(sources)) {
                    return  target.cast(sources);
                } else {
                    return gson.fromJson(sources, target);
                }
            } catch (Exception e) {
                throw new SerializeException(e);
            }
        }
        public boolean isJSON(String str) {
            boolean result = false;
            try {
                com.alibaba.fastjson.JSON.parse(str);
                result = true;
            } catch (Exception e) {
            }
            return result;
        }
    };
}
