/*
 * Stand-in for xUtils 2's HttpHandler: the handle of one request of the HttpUtils stand-in.
 * Cancelling it stops the request's callback.
 */
package com.lidroid.xutils.http;

import java.util.concurrent.Future;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private Future<?> future;

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancel(true);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
