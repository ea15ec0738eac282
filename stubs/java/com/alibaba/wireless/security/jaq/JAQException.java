/* Stand-in for Alibaba JAQ's signing exception. */
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    public JAQException(Throwable cause) {
        super(cause);
    }
}
