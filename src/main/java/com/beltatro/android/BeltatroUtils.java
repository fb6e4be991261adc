/*
 * Static helpers shared by the client: a null-or-empty string test, reading a stream into text,
 * and a loose URI comparison that decodes both URIs before comparing scheme, authority and path,
 * logging each part at debug level.
 */
package com.beltatro.android;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BeltatroUtils {

	private static final String TAG = BeltatroUtils.class.getSimpleName();

	/**
	 * Whitespace counts as content: a single space returns false.
	 */
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * readLine drops line terminators, so lines are joined with no separator and a\nb becomes ab;
	 * the reader uses the platform default charset and is never closed, so the caller keeps
	 * ownership of the stream.
	 */
	public static StringBuilder inputStreamToString(final InputStream is) throws IOException {

		StringBuilder total = new StringBuilder();

		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String line;

		while ((line = r.readLine()) != null) {
			total.append(line);
		}

		return total;
	}

	/**
	 * Matches if the schemes, authorities and path matches.
	 * @param uri1
	 * @param uri2
	 * @return true if the uris match
	 */
	public static boolean matchUris(final Uri uri1, final Uri uri2) {

		if (uri1 == null || uri2 == null) {
			throw new IllegalArgumentException("Uri:s cannot be null");
		}

		Uri temp1;
		Uri temp2;

		try {
			temp1 = Uri.parse(URLDecoder.decode(uri1.toString(), "UTF-8"));
			temp2 = Uri.parse(URLDecoder.decode(uri2.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Could not decode and parse uris", e);
			return false;
		}

		boolean match = false;

		Log.d(TAG, "Matching " + temp1.toString() + " with " + temp2.toString());
		Log.d(TAG, "Scheme = " + temp1.getScheme() + " : " + temp2.getScheme());
		Log.d(TAG, "Encoded scheme = " + temp1.getScheme() + " : " + temp2.getScheme());
		Log.d(TAG, "Scheme = " + temp1.getScheme() + " : " + temp2.getScheme());
		Log.d(TAG, "Authority = " + temp1.getAuthority() + " : " + temp2.getAuthority());
		Log.d(TAG, "Encoded authority = " + temp1.getEncodedAuthority() + " : " + temp2.getEncodedAuthority());
		Log.d(TAG, "Path = " + temp1.getPath() + " : " + temp2.getPath());
		Log.d(TAG, "Encoded path = " + temp1.getEncodedPath() + " : " + temp2.getEncodedPath());

		if ((temp1.getScheme() == null || temp1.getScheme().equals(temp2.getScheme())) &&
				(temp1.getAuthority() == null || temp1.getAuthority().equals(temp2.getAuthority())) &&
				(temp1.getPath() != null && temp1.getPath().equals(temp2.getPath()))) {
			match = true;
		}
		return match;
	}
}
