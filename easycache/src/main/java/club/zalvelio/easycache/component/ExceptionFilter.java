/*
 * Single-method check run against an InvokeException result.
 */
package club.zalvelio.easycache.component;

import club.zalvelio.easycache.exception.InvokeException;

/**
 * 异常处理器
 */
public interface ExceptionFilter{
    boolean filter(InvokeException ex);
}
