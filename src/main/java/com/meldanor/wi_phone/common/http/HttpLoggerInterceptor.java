/*
 * OkHttp interceptor that logs each request's method and URL and, unless it was built with
 * Level.UPLOAD, the request body read as UTF-8. It then passes the request on and logs the
 * response's status code and body. A network failure is logged and rethrown as an IOException
 * carrying the fixed NO_RESPONSE text, with the original exception as its cause.
 */
package com.meldanor.wi_phone.common.http;

import com.meldanor.wi_phone.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request with its parameters and each response with its body.
 */
public class HttpLoggerInterceptor implements Interceptor {

    private static final String TAG = "HTTP";

    /**
     * Callers compare this exact text to tell that the server gave no response at all.
     */
    private static final String NO_RESPONSE = "Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference";

    public enum Level {
        BODY,   // 记录请求参数
        UPLOAD  // 不记录请求体(文件)
    }

    private final Level mLevel;

    public HttpLoggerInterceptor() {
        this(Level.BODY);
    }

    public HttpLoggerInterceptor(Level level) {
        mLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String params = "";
        if (mLevel != Level.UPLOAD && request.body() != null) {
            // The body is written into a separate buffer only to log it; the request itself goes
            // on unchanged.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            params = buffer.readUtf8();
        }
        Logger.d(TAG, request.method() + " " + request.url() + " " + params);

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.e(TAG, request.url() + " " + e);
            throw new IOException(NO_RESPONSE, e);
        }
        // peekBody copies the body without consuming it, so the caller can still read it;
        // Long.MAX_VALUE means the whole body is buffered in memory.
        Logger.d(TAG, response.code() + " " + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
