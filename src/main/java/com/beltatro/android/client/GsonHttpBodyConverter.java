/*
 * Converts JSON bodies with Gson, building a new Gson for each call: fromBody reads the stream in
 * the given charset into the requested type and reports malformed JSON as IOException, so callers
 * handle one failure type, and toBody serializes an object to bytes in the given charset.
 */
package com.beltatro.android.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GsonHttpBodyConverter<T> implements HttpBodyConverter<T> {

	@Override
	public T fromBody(InputStream body, String charset, Class type)
			throws IOException {

		Gson gson = new Gson();

		InputStreamReader reader = null;

		try{
			reader = new InputStreamReader(body, charset);
			return (T) gson.fromJson(reader, type);
		} catch (JsonParseException e) {
			throw new IOException(e);
		} finally{
			// Closing the reader also closes the response stream; a failure to close is ignored so
			// it cannot replace the parse result.
			if(reader != null){
				try{
					reader.close();
				}
				catch(IOException e){

				}
			}
		}
	}

	@Override
	public byte[] toBody(Object body, String charset) throws IOException {

		// A null object yields null bytes, which DefaultBeltatroHttpClient treats as no body.
		if (body == null){
			return null;
		}

		Gson gson = new Gson();

		return gson.toJson(body).getBytes(charset);
	}
}
