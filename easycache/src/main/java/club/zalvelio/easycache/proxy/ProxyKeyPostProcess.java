package club.zalvelio.easycache.proxy;

import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;

/**
 * Works on the cache key of a method call, before and after it is built.
 */
public interface ProxyKeyPostProcess extends InvokePostProcess<CacheMethod> {
}
