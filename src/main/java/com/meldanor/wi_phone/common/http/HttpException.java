/*
 * Runtime exception for failed requests whose message falls back to a fixed server-error text when
 * none is given.
 */
package com.meldanor.wi_phone.common.http;

import android.text.TextUtils;

public class HttpException extends RuntimeException {

    private static final long serialVersionUID = -2199603193956026137L;
    private static final String SERVICE_ERROR="请求服务器异常";

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getMessage() {
        // TextUtils.isEmpty is true for both null and "", so either yields the default text.
        return TextUtils.isEmpty(super.getMessage())?SERVICE_ERROR:super.getMessage();
    }
}
