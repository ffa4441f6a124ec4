/*
 * Runs one round trip through each of the four string serializers and expects the same from all.
 * An encoded object decodes untyped into a fastjson JSONObject and typed into an equal Point, and
 * text that is not JSON comes back unchanged.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.cache.ValueSerializer;

import com.alibaba.fastjson.JSONObject;

import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import static org.assertj.core.api.Assertions.assertThat;

class SerializerTest {

    /**
     * Public, with public fields and a default constructor, so each library can build and fill it
     * by reflection.
     */
    public static class Point {
        public int x;
        public String name;
    }

    static Stream<ValueSerializer<String>> serializers() {
        return Stream.of(Serializer.GSON, Serializer.JSON, new StringGsonEasyCacheSerializer(), new StringJsonEasyCacheSerializer());
    }

    @ParameterizedTest
    @MethodSource("serializers")
    void encodesThenDecodesPlainTypedAndText(ValueSerializer<String> serializer) {
        Point point = new Point();
        point.x = 3;
        // The name holds =, quotes and a backslash, which must survive escaping and unescaping.
        point.name = "a=b \"q\" \\";
        String text = serializer.encode(point);

        assertThat(serializer.decode(text)).isInstanceOf(JSONObject.class)
                .satisfies(json -> assertThat(((JSONObject) json).getIntValue("x")).isEqualTo(3));
        assertThat(serializer.decode(text, Point.class)).usingRecursiveComparison().isEqualTo(point);
        assertThat(serializer.decode("plain text")).isEqualTo("plain text");
        assertThat(serializer.decode("plain text", String.class)).isEqualTo("plain text");
    }
}
