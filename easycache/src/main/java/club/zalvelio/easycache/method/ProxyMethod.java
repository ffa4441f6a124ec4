/*
 * Combines a wrapped InvokeHandler and an InvokeExceptionHandler in one object. invoke delegates
 * to the current method and rewraps any Throwable, errors included, as an InvokeException, while
 * handler forwards to the exception handler. Both setters must be called before use, since neither
 * delegate is checked for null.
 */
package club.zalvelio.easycache.method;

import club.zalvelio.easycache.component.InvokeHandler;
import club.zalvelio.easycache.exception.InvokeException;

/**
 * 方法调用与异常封装
 */
public class ProxyMethod implements InvokeHandler, InvokeExceptionHandler {
    private InvokeHandler currentMethod;
    private InvokeExceptionHandler exceptionHandler;

    public void setCurrentMethod(InvokeHandler currentMethod) {
        this.currentMethod = currentMethod;
    }

    public void setExceptionHandler(InvokeExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public boolean handler(Exception e) {
        return this.exceptionHandler.handler(e);
    }

    @Override
    public Object invoke() throws InvokeException {
        try {
            return currentMethod.invoke();
        } catch (Throwable e) {
            throw new InvokeException(e);
        }
    }

}
