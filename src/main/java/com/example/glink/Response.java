/*
 * Receives, on the main thread, either the parsed server items or the raw failing reply.
 */
package com.example.glink;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the outcome of a ShareDataWithServer upload.
 */
public interface Response {
	public void onSucces(List<HashMap<String, String>> list);
	public void onFailed(String response);
}
