/*
 * Stand-in for xUtils 2's ResponseInfo: what a successful request of the HttpUtils stand-in hands
 * to its callback.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
