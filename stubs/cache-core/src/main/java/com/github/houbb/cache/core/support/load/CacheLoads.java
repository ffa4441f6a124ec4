// Stand-in for com.github.houbb:cache-core, which the registry does not serve (see stubs/ in README.md).
package com.github.houbb.cache.core.support.load;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class CacheLoads {
    private CacheLoads() {
    }

    /**
     * Reads the JSON file written by CachePersists.dbJson; entries already expired are skipped.
     */
    public static CacheLoad dbJson(String path) {
        return (values, expireAt) -> {
            String text;
            try {
                text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            long now = System.currentTimeMillis();
            for (Object item : JSON.parseArray(text)) {
                JSONObject entry = (JSONObject) item;
                Long expire = entry.getLong("expire");
                if (expire != null && expire <= now) {
                    continue;
                }
                values.put(entry.getString("key"), entry.get("value"));
                if (expire != null) {
                    expireAt.put(entry.getString("key"), expire);
                }
            }
        };
    }
}
