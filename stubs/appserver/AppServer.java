/*
 * STAND-IN for the app's vendor server (the address in global.AppUrl), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the app's protocol for real: accounts (Accounts),
 * contact backup and restore (ContactSync), SMS backup and the call log (Logs). Its licence side
 * stays in force: accounts never get an expiry date and a payment is never confirmed.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
	public final Accounts accounts = new Accounts();
	public final ContactSync contacts = new ContactSync();
	public final Logs logs = new Logs();
	private HttpServer server;

	/** Starts the server on a free port of 127.0.0.1 and returns the value for global.AppUrl. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String answer;
		try {
			answer = answer(query, body);
		} catch (RuntimeException e) {
			answer = "400";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(Map<String, String> query, String body) {
		String action = query.getOrDefault("a", "");
		// ConnectionUtils.SendRequest posts a form: SyncStr=<URL-encoded request>
		String request = parse(body).getOrDefault("SyncStr", body);
		switch (action) {
		case "signup":
		case "login":
		case "account_info":
			return accounts.answer(action, request);
		case "contact_sync":
		case "contact_restore":
			return contacts.answer(action, request);
		case "smsBackup":
			return logs.backupMessages(request);
		case "call_log":
			return logs.addCall(query);
		case "":
			if (query.containsKey("Payment_Status")) {
				return "{\"return\":\"101\",\"message\":\"Payment not confirmed\"}";
			}
			if (query.containsKey("call_id")) {
				return logs.deleteCall(query.get("call_id"));
			}
			return "400";
		default:
			return "400";
		}
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
