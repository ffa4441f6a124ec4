/*
 * Uses fastjson in both directions. Decoding first test-parses the text: text that fails comes
 * back as it is, or cast to the requested class. Text that parses goes to JSONObject.parse, or to
 * parseObject when a target class is given. Every exception during decoding, a failed cast
 * included, is rethrown as SerializeException.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.cache.ValueSerializer;
import club.zalvelio.easycache.exception.SerializeException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.annotation.Nonnull;

@Deprecated
public class StringJsonEasyCacheSerializer implements ValueSerializer<String> {


    @Override
    public String encode(Object data) throws SerializeException {
        return JSON.toJSONString(data);
    }

    @Override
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
            // This is a cast, not a conversion: a target other than String or one of its
            // supertypes throws here, and the catch wraps it.
            if (!isJSON(sources)) {
                return  target.cast(sources);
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
            JSON.parse(str);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
