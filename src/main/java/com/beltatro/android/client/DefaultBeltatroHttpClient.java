/*
 * Runs one HttpRequest over HttpURLConnection and returns an HttpResponse whose body the supplied
 * converter builds from the UTF-8 response stream. Method, body settings and headers are all set
 * before connect, then the body is written, response headers are collected, and any status of 300
 * or more becomes a BeltatroHttpException carrying the error body text. The connection is
 * disconnected on every exit path. The constructor changes process-wide state: it may disable
 * keep-alive and tries to install the platform HTTP response cache.
 */
package com.beltatro.android.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.beltatro.android.BeltatroUtils;
import com.beltatro.android.client.exception.BeltatroHttpException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultBeltatroHttpClient implements HttpClient {

	private static final String TAG = DefaultBeltatroHttpClient.class.getSimpleName();

	public DefaultBeltatroHttpClient(Context context) {

		disableConnectionReuseIfNecessary();

		enableHttpResponseCache(context);
	}

	@Override
	public HttpResponse executeRequest(final HttpRequest request,
			final HttpBodyConverter responseConverter, final Class responseType)
			throws BeltatroHttpException, IOException {

		HttpURLConnection connection = null;

		try {
			URL url = new URL( request.getUrl() );

			connection = openConnection(url);

			// Always read the response body.
			connection.setDoInput( true );

			HttpRequest.HttpMethod method = request.getMethod();
			// method.name() is sent as the verb, so each HttpMethod constant must be spelled as an
			// HTTP method.
			connection.setRequestMethod(method.name());

			// A body is sent only when the array is non-null and the declared length is positive;
			// with a zero length or a null body no Content-Type is sent either.
			boolean hasBody = request.getBody() != null && request.getContentLength() > 0;

			if (hasBody) {

				// Send the body with a fixed length
				connection.setDoOutput(true);

				connection.addRequestProperty("Content-Type", request.getMimeType());
				// Fixed-length mode must be set before connect and expects exactly
				// getContentLength bytes, so that length must equal the body array length.
				connection.setFixedLengthStreamingMode(request.getContentLength());
				connection.addRequestProperty("Content-Length", String.valueOf(request.getContentLength()));
			}

			if (request.getHeaders() != null) {
				for( Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					connection.addRequestProperty(header.getKey(), header.getValue());
				}
			}

			// Request properties can no longer be added after connecting, which is why all header
			// setup comes first.
			connection.connect();

			if (hasBody) {
				// writeOutputStream closes the stream after writing; a failed write is only
				// logged, not thrown.
				OutputStream out = new BufferedOutputStream(connection.getOutputStream());
				writeOutputStream(out, request.getBody());
			}

			// Get response headers
			Map<String, String> responseHeaders = new HashMap<String, String>();
			// Reading header fields waits for the response. A key with several values keeps only
			// the last, since each put overwrites, so two Set-Cookie headers leave the second; the
			// status line arrives under a null key, which HashMap accepts.
			Map<String, List<String>> headerMap = connection.getHeaderFields();

			if( headerMap != null) {
				for( Map.Entry<String, List<String>> valueStringEntry : headerMap.entrySet()) {

					String key = valueStringEntry.getKey();
					List<String> headerValues = valueStringEntry.getValue();

					for( String value : headerValues) {
						responseHeaders.put(key, value);
					}
				}
			}

			// Redirects that reach this point unfollowed are treated as errors, like 4xx and 5xx.
			if (connection.getResponseCode() >= 300) {

				// The error stream can be null when the server sent no body, leaving the error
				// text null in the exception.
				InputStream inputStream = connection.getErrorStream();
				String errorObject = null;

				if(inputStream != null) {
					errorObject = BeltatroUtils.inputStreamToString(inputStream).toString();
					Log.d(TAG, "Error response. Code: " + connection.getResponseCode() + ", Error: " + errorObject);
				}

				throw new BeltatroHttpException(connection.getResponseCode(), connection.getResponseMessage(), errorObject);
			}


			InputStream inputStream = connection.getInputStream();

			// UTF-8 is assumed whatever charset the response declares; the body is consumed here,
			// before the finally block disconnects.
			Object responseBody = responseConverter.fromBody(inputStream, "UTF-8", responseType );

			return new HttpResponse(connection.getResponseCode(), connection.getResponseMessage(),
					responseHeaders, responseBody);

		} finally {
			if ( connection != null ) connection.disconnect();
		}
	}

	/**
	 * Protected so a subclass can supply its own connection for url.
	 */
	protected HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	private void writeOutputStream(final OutputStream out, final byte[] data) {

		try {
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "Exception when writing to stream");
		}
	}

    /**
     * Sets a process-wide property, so every HttpURLConnection in the app stops reusing
     * connections on platform levels up to DONUT.
     */
    private static void disableConnectionReuseIfNecessary() {
        // Turn off HTTP connection reuse on old platform versions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Installs the platform HTTP response cache through reflection, if available.
     */
    private static void enableHttpResponseCache(Context context) {
        try {
            // 10 * 1024 * 1024 = 10485760 bytes, stored under the http subdirectory of the app
            // cache directory.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            File httpCacheDir = new File( context.getCacheDir(), "http" );
            // install is static, so it is invoked with a null target; where the class is absent
            // the lookup throws and the client runs without a cache.
            Class.forName("android.net.http.HttpResponseCache")
                .getMethod("install", File.class, long.class)
                .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            // Cache not available, continue without it
        }
	}
}
