/*
 * Stand-in for xUtils 2's HttpException: a failed request of the HttpUtils stand-in, either a
 * transport error (its cause) or an HTTP status of 300 or more.
 */
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {
    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int status, String msg) {
        super(status + " " + msg);
    }
}
