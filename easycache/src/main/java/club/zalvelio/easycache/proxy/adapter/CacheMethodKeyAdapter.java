/*
 * Key adapter that turns a CacheMethod into an EasyCacheKey; coalescence, the reverse direction,
 * always throws SerializeException.
 */
package club.zalvelio.easycache.proxy.adapter;

import club.zalvelio.easycache.exception.SerializeException;
import club.zalvelio.easycache.key.EasyCacheKey;
import club.zalvelio.easycache.key.Parser;
import club.zalvelio.easycache.method.CacheMethod;

public interface CacheMethodKeyAdapter extends Parser<CacheMethod, EasyCacheKey> {

    @Override
    default CacheMethod coalescence() {
        throw new SerializeException("无法逆向解析 EasyCacheKey -> CacheMethod");
    }
}
