package club.zalvelio.easycache.method.core;

import club.zalvelio.easycache.component.CachePostProcess;
import club.zalvelio.easycache.key.InvokePostProcess;
import club.zalvelio.easycache.method.CacheMethod;

/**
 * Receives the post processors that run around every cached call.
 */
public interface CacheEnhancer {
    void setCachePostProcesses(CachePostProcess[] postProcesses);

    void setInvokePostProcesses(InvokePostProcess<CacheMethod>[] postProcesses);
}
