// Stand-in for com.github.houbb:cache-core, which the registry does not serve (see stubs/ in README.md).
package com.github.houbb.cache.core.support.persist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CachePersists {
    private CachePersists() {
    }

    /**
     * Writes every entry as {"key", "value", "expire"} into a JSON array at path, creating its folder.
     */
    public static CachePersist dbJson(String path) {
        return (values, expireAt) -> {
            JSONArray entries = new JSONArray();
            values.forEach((key, value) -> {
                JSONObject entry = new JSONObject();
                entry.put("key", key);
                entry.put("value", value);
                entry.put("expire", expireAt.get(key));
                entries.add(entry);
            });
            try {
                Path file = Paths.get(path).toAbsolutePath();
                Files.createDirectories(file.getParent());
                Files.write(file, JSON.toJSONString(entries).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }
}
