/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: a small working
 * replacement with only the members the app calls. Requests really go out through
 * HttpURLConnection on a pool of threads (GET, url-encoded form POST, multipart POST, download to a
 * file); callbacks run on the main thread unless the request was cancelled.
 */
package com.lidroid.xutils;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private final int timeout;
    private String charset = "UTF-8";
    private ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** The stand-in keeps no response cache, so every GET reaches the server. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        pool.shutdown();
        pool = Executors.newFixedThreadPool(size);
        return this;
    }

    public HttpUtils configResponseTextCharset(String charsetName) {
        this.charset = charsetName;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        return submit(callBack, new Work<T>() {
            public T run() throws IOException {
                HttpURLConnection conn = open(url, method);
                if (params != null) {
                    params.writeTo(conn);
                }
                return (T) new String(read(conn), charset);
            }
        });
    }

    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
        return submit(callBack, new Work<File>() {
            public File run() throws IOException {
                byte[] body = read(open(url, HttpRequest.HttpMethod.GET));
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                return file;
            }
        });
    }

    private interface Work<T> {
        T run() throws IOException;
    }

    /** Runs the request on the pool and hands its result, or its failure, to the callback. */
    private <T> HttpHandler<T> submit(final RequestCallBack<T> callBack, final Work<T> work) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        final ActivityThread process = ActivityThread.currentActivityThread();
        handler.setFuture(pool.submit(new Runnable() {
            public void run() {
                try {
                    deliver(process, handler, callBack, new ResponseInfo<T>(work.run()), null);
                } catch (HttpException e) {
                    deliver(process, handler, callBack, null, e);
                } catch (IOException e) {
                    deliver(process, handler, callBack, null, failure(e));
                }
            }
        }));
        return handler;
    }

    /** A timeout is reported as a bare SocketTimeoutException, whose text is its class name. */
    private static HttpException failure(IOException e) {
        return new HttpException(e instanceof SocketTimeoutException ? new SocketTimeoutException() : e);
    }

    private HttpURLConnection open(String url, HttpRequest.HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status >= 300) {
            throw new HttpException(status, conn.getResponseMessage());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Callers glue raw text into URLs; characters a URL can't carry are sent percent-encoded as UTF-8. */
    static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '{' || c == '}'
                    || c == '|' || c == '\\' || c == '^' || c == '`') {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Hands the result to the callback on the main thread, unless the request was cancelled or
     * the app process that made it has ended (on a device its threads end with it).
     */
    private <T> void deliver(final ActivityThread process, final HttpHandler<T> handler,
                             final RequestCallBack<T> callBack, final ResponseInfo<T> info, final HttpException error) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (handler.isCancelled() || ActivityThread.currentActivityThread() != process) {
                    return;
                }
                if (error == null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }
}
