/*
 * Checks the text form of cache keys, module:method&JSON of the parameters, and lookups into those
 * parameters. Keys are built from a parsed JSON object or, with MethodEasyCacheKey, from a
 * reflected method and its argument values.
 */
package club.zalvelio.easycache.key;

import club.zalvelio.easycache.exception.MethodArgsException;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class EasyCacheKeyTest {

    private EasyCacheKey key(String json) {
        return new DefaultEasyCacheKey.Builder().setModule("m").setMethodName("get").setPram(JSONObject.parseObject(json)).build();
    }

    @Test
    void keyWithAliasedPathAndParameterLookups() {
        EasyCacheKey key = key("{\"user\":{\"id\":7,\"name\":\"ann\"},\"page\":2}");
        // The alias before = renames the value found at the path: user.id gives 7, written as uid.
        assertThat(key.getKeyWithPram("uid=user.id")).isEqualTo("m:get&{\"uid\":7}");
        // Without an alias, each value is written under the last part of its path, so user.name
        // becomes name.
        assertThat(key.getKeyWithPram("user.name", "page")).isEqualTo("m:get&{\"name\":\"ann\",\"page\":2}");
        assertThat(key.getPram("*.age")).isEqualTo(2);
        assertThat(key.getPram("user.name")).isEqualTo("ann");
        // The stored number 7 is converted to the requested Long.
        assertThat(key.getPram("user.id", Long.class)).isEqualTo(7L);
    }

    @Test
    void parseRebuildsTheKeyFromItsText() {
        EasyCacheKey key = key("{\"id\":7}");
        EasyCacheKey parsed = key.parse(key.getKey());
        assertThat(parsed.getModule()).isEqualTo("m");
        assertThat(parsed.getMethodName()).isEqualTo("get");
        assertThat(parsed.getKey()).isEqualTo("m:get&{\"id\":7}");
        // The & inside a parameter value does not split the key.
        assertThat(key.parse("m:get&{\"q\":\"a&b\"}").getPram("q")).isEqualTo("a&b");
    }

    @Test
    void parameterComparisons() {
        EasyCacheKey small = key("{\"id\":7}");
        // Only the named parameter is compared, so the extra x does not matter.
        assertThat(small.equalsPram(key("{\"id\":7,\"x\":1}"), "id")).isTrue();
        assertThat(small.equalsPram(key("{\"id\":8}"), "id")).isFalse();
        // Holds when every parameter of this key has an equal value in the other; extra parameters
        // there are ignored.
        assertThat(small.minContainsPramByKeys(key("{\"id\":7,\"x\":1}"))).isTrue();
        assertThat(small.minContainsPramByKeys(key("{\"id\":8,\"x\":1}"))).isFalse();
        JSONObject noId = new JSONObject();
        noId.put("id", null);
        EasyCacheKey nullId = new DefaultEasyCacheKey.Builder().setModule("m").setMethodName("get").setPram(noId).build();
        // A parameter present but null does not match the other key's 7.
        assertThat(nullId.minContainsPramByKeys(small)).isFalse();
    }

    /**
     * Public so that getMethod, which finds only public methods, can reflect it.
     */
    public String find(String id, int page) {
        return id;
    }

    @Test
    void methodKeyTakesTheArgumentsByParameterName() throws NoSuchMethodException {
        Method find = getClass().getMethod("find", String.class, int.class);
        EasyCacheKey key = new MethodEasyCacheKey.Builder().setModule("m").setMethod(find).setArgs(new Object[]{"7", 2}).build();
        assertThat(key.getKey()).isEqualTo("m:find&{\"id\":\"7\",\"page\":2}");
        // One argument for two parameters is rejected when the key is built.
        assertThatThrownBy(() -> new MethodEasyCacheKey.Builder().setMethod(find).setArgs(new Object[]{"7"}).build())
                .isInstanceOf(MethodArgsException.class);
    }
}
