/*
 * Writes values as Gson JSON without HTML escaping. Decoding first asks fastjson whether the text
 * parses. If it does not, the raw text is returned, or cast to the requested class. If it does,
 * untyped decode uses fastjson's JSONObject.parse and typed decode uses Gson. Any failure, a
 * failed cast included, is rethrown as SerializeException.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.exception.SerializeException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.annotation.Nonnull;

public class StringGsonEasyCacheSerializer implements ValueSerializer<String> {
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    @Override
    public String encode(Object data) throws SerializeException {
        return gson.toJson(data);
    }

    @Override
    @Deprecated
    public Object decode(String sources) throws SerializeException {
        try {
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
                return  target.cast(sources);
            } else {
                return gson.fromJson(sources, target);
            }
        } catch (Exception e) {
            throw new SerializeException(e);
        }
    }
    /**
     * Only a thrown parse exception counts as not JSON; the parsed value is discarded.
     */
    public boolean isJSON(String str) {
        boolean result = false;
        try {
            JSON.parse(str);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

}
