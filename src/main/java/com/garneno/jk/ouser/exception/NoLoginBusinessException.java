/*
 * Unchecked exception that LoginFilter throws when a request has no valid login.
 */
package com.garneno.jk.ouser.exception;

/**
 * 未登录异常类.
 */
public class NoLoginBusinessException extends RuntimeException {

    public NoLoginBusinessException() {
        super("user is not login");
    }

    /**
     * Skips stack capture, so it is cheap to throw but logs show no trace.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
