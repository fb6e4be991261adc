/*
 * Contract for turning response streams into objects and objects into request bytes, both in a
 * named charset.
 */
package com.beltatro.android.client;

import java.io.IOException;
import java.io.InputStream;

public interface HttpBodyConverter<T> {

	T fromBody(InputStream body, String charset, Class<T> type)
			throws IOException;

	byte[] toBody(Object body, String charset)
			throws IOException;
}
