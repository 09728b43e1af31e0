/*
 * Unchecked exception whose message is the given ut text; AbstractFilter rethrows it without
 * logging.
 */
package com.garneno.jk.ouser.exception;

/**
 * Cookie 重复异常
 */
public class CookieDuplicateException extends RuntimeException {

    public CookieDuplicateException(final String uts) {
        super(uts);
    }
}
