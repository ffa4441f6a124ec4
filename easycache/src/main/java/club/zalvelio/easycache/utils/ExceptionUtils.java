/*
 * Classifies an exception as network-related by its direct cause only; an exception with no cause
 * is never a network one.
 */
package club.zalvelio.easycache.utils;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ExceptionUtils {
    /**
     * 检查是否网络问题
     */
    public static boolean belongToNetWorkException(Exception e){
        Throwable cause = e.getCause();
        if (cause == null) {
            return false;
        }
        // Exact class equality: subclasses of these exceptions, and causes nested deeper than one
        // level, return false.
        return SocketTimeoutException.class.equals(cause.getClass()) // 延迟超时
                || ConnectException.class.equals(cause.getClass()) // 连接异常
                || SocketException.class.equals(cause.getClass()) // socket异常SocketException
                || EOFException.class.equals(cause.getClass()); // 协议错误
    }
}
