/*
 * STAND-IN for the accounts of the app's vendor server (global.AppUrl): signup, login and
 * account_info as SignupListener, LoginListener and OptionScreen ask them. Accounts live in
 * memory. Its licence side stays in force: no account ever has an expiry date.
 */
package appserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Accounts {
	private final Map<String, String[]> byEmail = new HashMap<String, String[]>();
	private final Map<String, String[]> byPersonId = new HashMap<String, String[]>();

	/** Answers an action's request; a refusal is a message of 7 characters or more. */
	public synchronized String answer(String action, String request) {
		switch (action) {
		case "signup":
			return signup(request);
		case "login":
			String[] account = byEmail.get(tag(request, "username").toLowerCase());
			if (account == null || !account[2].equals(plain(tag(request, "password")))) {
				return "Invalid email or password";
			}
			return "<Done> " + account[0];
		default:
			account = byPersonId.get(tag(request, "personid"));
			if (account == null) {
				return "Account not found";
			}
			// personId|email|client id|device|device id|version|type|signup date|expiry date|
			// The expiry date (field 8) stays empty: no account has one.
			return String.join("|", account[0], account[1], account[3], account[4], account[5], account[6],
					account[7], account[8], "") + "|";
		}
	}

	private String signup(String request) {
		String email = tag(request, "username");
		String password = plain(tag(request, "password"));
		if (byEmail.containsKey(email.toLowerCase())) {
			return "An account with this email already exists";
		}
		if (!password.equals(plain(tag(request, "confirm")))) {
			return "Password and confirm password do not match";
		}
		String personId = String.valueOf(1001 + byPersonId.size());
		String[] account = { personId, email, password, tag(request, "ClientID"), tag(request, "Device"),
				tag(request, "DeviceID"), tag(request, "version"), tag(request, "type"),
				new SimpleDateFormat("dd/MM/yyyy").format(new Date()) };
		byEmail.put(email.toLowerCase(), account);
		byPersonId.put(personId, account);
		return "<Done> " + personId;
	}

	/** The password as typed: the app sends it Base64-encoded, with a line break at its end. */
	private static String plain(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String tag(String request, String name) {
		int start = request.indexOf("<" + name + ">");
		int end = request.indexOf("</" + name + ">");
		return start < 0 || end < start ? "" : request.substring(start + name.length() + 2, end);
	}
}
