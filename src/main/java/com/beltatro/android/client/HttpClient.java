package com.beltatro.android.client;

import com.beltatro.android.client.exception.BeltatroHttpException;

import java.io.IOException;

public interface HttpClient {

	/**
	 * DefaultBeltatroHttpClient throws BeltatroHttpException for status 300 or above and IOException
	 * for transport failures.
	 */
	public HttpResponse executeRequest(final HttpRequest request,
			final HttpBodyConverter converter, final Class responseType) throws BeltatroHttpException, IOException;

}
