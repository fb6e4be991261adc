/*
 * STAND-IN for the vendor server's SMS backup and call log (part of AppServer): messages and
 * calls held per person id.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Logs {
	/** Backed-up messages by person id. */
	public final Map<String, List<Map<String, String>>> messages = new HashMap<String, List<Map<String, String>>>();
	/** Calls by call id, each with its Person_Id. */
	public final Map<String, Map<String, String>> calls = new HashMap<String, Map<String, String>>();
	private final Gson gson = new Gson();

	/** Keeps each message of the JSON array that its person has not backed up yet; answers with those. */
	public synchronized String backupMessages(String json) {
		List<Map<String, String>> sent = gson.fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> message : sent) {
			List<Map<String, String>> held = messages.computeIfAbsent(message.get("person_id"), k -> new ArrayList<Map<String, String>>());
			if (!held.contains(message)) {
				held.add(message);
				items.add(message);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("return", "true");
		answer.put("items", items);
		return gson.toJson(answer);
	}

	public synchronized String addCall(Map<String, String> query) {
		calls.put(query.get("call_id"), new HashMap<String, String>(query));
		return "{\"return\":\"true\"}";
	}

	public synchronized String deleteCall(String callId) {
		return calls.remove(callId) != null ? "{\"return\":\"true\"}" : "{\"return\":\"false\"}";
	}
}
