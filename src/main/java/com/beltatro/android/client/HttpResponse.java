package com.beltatro.android.client;

import java.util.Map;

public class HttpResponse<T> {
    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final T body;

    public HttpResponse(int code, String message, Map<String, String> headers, T body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }
}
