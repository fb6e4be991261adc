/*
 * Holds one request's method, URL, headers, body, MIME type and length in final fields, read by
 * DefaultBeltatroHttpClient. The header map and body array are stored as passed, not copied, so
 * later changes by the caller show through.
 */
package com.beltatro.android.client;

import java.util.Map;

public class HttpRequest {

    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] body;
    private final String mimeType;
    /**
     * Kept apart from the body array; DefaultBeltatroHttpClient sends a body only when this is
     * positive and streams exactly this many bytes.
     */
    private final int contentLength;

    public HttpRequest(HttpMethod method, String url,
    		final Map<String, String> headers, final byte[] body,
            final String mimeType, final int contentLength ) {

    	this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

	public Map<String, String> getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public static enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

}
