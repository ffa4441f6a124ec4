/*
 * Answers true only when ExceptionUtils does not class the exception as a network failure.
 */
package club.zalvelio.easycache.component.handler;

import club.zalvelio.easycache.component.ExceptionFilter;
import club.zalvelio.easycache.exception.InvokeException;
import club.zalvelio.easycache.utils.ExceptionUtils;

public class NetworkExceptionFilter implements ExceptionFilter {
    @Override
    public boolean filter(InvokeException e) {
        return !ExceptionUtils.belongToNetWorkException(e);
    }
}
