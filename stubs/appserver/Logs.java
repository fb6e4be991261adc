package appserver;

import java.util.Map;

// SKELETON: to be written. SMS backup and call log of the app server stand-in.
public class Logs {
	public String backupMessages(String json) { throw new UnsupportedOperationException("TODO"); }
	public String addCall(Map<String, String> query) { throw new UnsupportedOperationException("TODO"); }
	public String deleteCall(String callId) { throw new UnsupportedOperationException("TODO"); }
}
