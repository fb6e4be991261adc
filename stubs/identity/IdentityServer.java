/*
 * STAND-IN for the Beltatro identity service that the library com.beltatro.android calls (its
 * /oauth/token and /v1/... REST paths), which can't be had here. A small HTTP server on 127.0.0.1
 * that does the work for real, in memory: it registers applications, issues and checks OAuth tokens
 * (client credentials, password and refresh grants), sends and checks MSISDN verification codes,
 * keeps profiles with their passwords and images, the applications users grant, the actions on each
 * profile and the texts sent through it. Callers point the library's domainMap at url().
 */
package identity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class IdentityServer {
	private static final String COUNTRIES = "[{\"label\":\"Sweden\",\"code\":\"46\",\"iso\":\"SE\"},"
			+ "{\"label\":\"United Kingdom\",\"code\":\"44\",\"iso\":\"GB\"},{\"label\":\"United States\",\"code\":\"1\",\"iso\":\"US\"}]";
	private static final String OPERATORS = "[{\"id\":\"1\",\"label\":\"North Mobile\",\"iso\":\"SE\",\"countryCode\":\"46\",\"integrated\":true},"
			+ "{\"id\":\"2\",\"label\":\"Isle Telecom\",\"iso\":\"GB\",\"countryCode\":\"44\",\"integrated\":false}]";
	private static final String VERSIONS = "[{\"platform\":\"ios\",\"currentVersion\":\"2.1\",\"minVersion\":\"2.0\",\"changelog\":\"Profile images\"},"
			+ "{\"platform\":\"android\",\"currentVersion\":\"2.2\",\"minVersion\":\"2.0\",\"changelog\":\"Profile images, SMS\"}]";

	/** Seconds an access token lives from its issue. */
	public int tokenLifetime = 3600;
	/** Texts sent through /profile/me/sms, by recipient number. */
	public final Map<String, List<String>> texts = new HashMap<String, List<String>>();

	private final Map<String, App> apps = new LinkedHashMap<String, App>();
	private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, Token> refreshTokens = new HashMap<String, Token>();
	private final Map<String, Map<String, String[]>> grants = new HashMap<String, Map<String, String[]>>();
	private final Map<String, List<Action>> actions = new HashMap<String, List<Action>>();
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final String startedOn = now();
	private HttpServer server;
	private int lastId;

	static class Profile {
		String id;
		String name;
		Map<String, Object> msisdn = new HashMap<String, Object>();
		Map<String, Object> email = new HashMap<String, Object>();
		String operator;
		Map<String, String> image;
		boolean verified;
		transient String password;
	}

	static class App {
		String id;
		String label;
		String description;
		String scopeDescription;
		String url;
		String[] scope;
		String[] platforms = { "android" };
		Map<String, String> category = new HashMap<String, String>();
		Map<String, String> author = new HashMap<String, String>();
		boolean ova;
		boolean trusted;
		transient String secret;
		transient boolean featured;
	}

	static class Action {
		String id;
		String author_id;
		String date;
		String notification;
		String ip;
		App application;
	}

	static class Token {
		String access;
		String refresh;
		String clientId;
		String userId;
		String scope;
		long expires;
	}

	static class Failure extends RuntimeException {
		final int status;
		final String error;

		Failure(int status, String error, String description) {
			super(description);
			this.status = status;
			this.error = error;
		}
	}

	/** Starts the server on a free port of 127.0.0.1 and returns url(). */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return url();
	}

	/** Scheme, host and port that take the place of the service's hosts. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers an application (a client of the service) with its secret. */
	public synchronized void addApplication(String id, String secret, String label, boolean featured) {
		App app = new App();
		app.id = id;
		app.secret = secret;
		app.label = label;
		app.featured = featured;
		app.trusted = true;
		apps.put(id, app);
	}

	/** The verification code last sent to the number, as its owner reads it off the SMS. */
	public synchronized String code(String msisdn) {
		return codes.get(msisdn);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			answer = answer(exchange);
		} catch (Failure f) {
			status = f.status;
			answer = error(f.error, f.getMessage());
		} catch (RuntimeException e) {
			status = 400;
			answer = error("invalid_request", String.valueOf(e.getMessage()));
		}
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.equals("/oauth/token") && method.equals("POST")) {
			return token(exchange.getRequestHeaders().getFirst("Authorization"), form(new String(body, StandardCharsets.UTF_8)));
		}
		if (!path.startsWith("/v1/")) {
			throw new Failure(404, "not_found", "No such path");
		}
		Token token = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
		path = path.substring(3);
		switch (method + " " + path) {
		case "GET /status":
			JsonObject status = new JsonObject();
			status.addProperty("status", "ok");
			status.addProperty("created_on", startedOn);
			status.addProperty("body", profiles.size() + " profiles, " + apps.size() + " applications");
			return status;
		case "GET /version":
			return JsonParser.parseString(VERSIONS);
		case "GET /countries":
			return JsonParser.parseString(COUNTRIES);
		case "GET /netops":
			return JsonParser.parseString(OPERATORS);
		case "GET /applications":
			boolean featured = "true".equals(form(exchange.getRequestURI().getRawQuery()).get("featured"));
			List<App> list = new ArrayList<App>();
			for (App app : apps.values()) {
				if (app.featured || !featured) {
					list.add(app);
				}
			}
			return list;
		case "POST /applications":
			return createApplication(user(token), json(body), exchange);
		case "POST /msisdn":
			return msisdn(json(body));
		case "POST /profiles":
			return createProfile(json(body), exchange);
		case "GET /profile/me":
			return user(token);
		case "DELETE /profile/me":
			return removeProfile(user(token));
		case "GET /profile/me/applications":
			return granted(user(token));
		case "POST /profile/me/applications":
			return grant(user(token), json(body), exchange);
		case "GET /profile/me/notifications":
			List<Action> done = actions.get(user(token).id);
			return done == null ? new ArrayList<Action>() : done;
		case "POST /profile/me/image":
			return image(user(token), exchange.getRequestHeaders().getFirst("Content-Type"), body, exchange);
		case "POST /profile/me/password-reset":
			Profile user = user(token);
			codes.put((String) user.msisdn.get("number"), newCode());
			note(user, "Password reset requested", null, exchange);
			return new JsonObject();
		case "POST /profile/me/sms":
			return sms(user(token), json(body));
		default:
			break;
		}
		if (method.equals("DELETE") && path.startsWith("/profile/me/application/")) {
			return revoke(user(token), path.substring("/profile/me/application/".length()), exchange);
		}
		if (path.startsWith("/profile/") && path.indexOf('/', "/profile/".length()) < 0) {
			Profile profile = profiles.get(path.substring("/profile/".length()));
			if (profile == null) {
				throw new Failure(404, "not_found", "No such profile");
			}
			if (method.equals("GET")) {
				return profile;
			}
			if (method.equals("PUT")) {
				return update(user(token), profile, json(body), exchange);
			}
		}
		throw new Failure(404, "not_found", "No such path");
	}

	private Object token(String authorization, Map<String, String> form) {
		App app = null;
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] client = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			app = apps.get(client[0]);
			if (app != null && (client.length < 2 || !app.secret.equals(client[1]))) {
				app = null;
			}
		}
		if (app == null) {
			throw new Failure(401, "invalid_client", "Unknown client or wrong secret");
		}
		String grant = String.valueOf(form.get("grant_type"));
		if (grant.equals("client_credentials")) {
			return issue(app.id, null, "");
		}
		if (grant.equals("password")) {
			Profile user = login(form.get("username"));
			if (user == null || !user.password.equals(form.get("password"))) {
				throw new Failure(401, "invalid_grant", "Wrong user name or password");
			}
			return issue(app.id, user.id, form.get("scope"));
		}
		if (grant.equals("refresh_token")) {
			Token old = refreshTokens.get(form.get("refresh_token"));
			if (old == null || !old.clientId.equals(app.id) || (old.userId != null && !profiles.containsKey(old.userId))) {
				throw new Failure(401, "invalid_grant", "Unknown refresh token");
			}
			refreshTokens.remove(old.refresh);
			tokens.remove(old.access);
			return issue(old.clientId, old.userId, old.scope);
		}
		throw new Failure(400, "unsupported_grant_type", "Unsupported grant type " + grant);
	}

	private JsonObject issue(String clientId, String userId, String scope) {
		Token token = new Token();
		token.access = newSecret();
		token.refresh = newSecret();
		token.clientId = clientId;
		token.userId = userId;
		token.scope = scope;
		token.expires = System.currentTimeMillis() + tokenLifetime * 1000L;
		tokens.put(token.access, token);
		refreshTokens.put(token.refresh, token);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token.access);
		answer.addProperty("refresh_token", token.refresh);
		answer.addProperty("expires_in", tokenLifetime);
		answer.addProperty("token_type", "bearer");
		answer.addProperty("scope", scope);
		return answer;
	}

	private Token bearer(String authorization) {
		Token token = authorization == null ? null : tokens.get(authorization.trim().replaceFirst("^Bearer ", ""));
		if (token == null || token.expires < System.currentTimeMillis()
				|| (token.userId != null && !profiles.containsKey(token.userId))) {
			throw new Failure(401, "invalid_token", "Missing, unknown or expired token");
		}
		return token;
	}

	private Profile user(Token token) {
		if (token.userId == null) {
			throw new Failure(403, "insufficient_scope", "This call needs a user's token");
		}
		return profiles.get(token.userId);
	}

	private Profile login(String userName) {
		for (Profile profile : profiles.values()) {
			if (profile.msisdn.get("number").equals(userName) || String.valueOf(profile.email.get("address")).equals(userName)) {
				return profile;
			}
		}
		return null;
	}

	private Object msisdn(JsonObject body) {
		String number = body.get("msisdn").getAsString();
		if (body.has("code")) {
			if (!codes.containsKey(number)) {
				throw new Failure(404, "not_found", "No code was sent to " + number);
			}
			if (!codes.get(number).equals(body.get("code").getAsString())) {
				throw new Failure(400, "invalid_code", "Wrong verification code");
			}
			return new JsonObject();
		}
		if (body.has("requestCode") && body.get("requestCode").getAsBoolean()) {
			codes.put(number, newCode());
			return "Verification code sent to " + number;
		}
		if (login(number) == null) {
			throw new Failure(404, "not_found", "No profile has " + number);
		}
		return new JsonObject();
	}

	private Profile createProfile(JsonObject body, HttpExchange exchange) {
		String number = body.get("msisdn").getAsString();
		JsonObject password = body.getAsJsonObject("password");
		String code = codes.get(number);
		if (code == null || !code.equals(password.get("code").getAsString())) {
			throw new Failure(400, "invalid_code", "Wrong verification code");
		}
		if (login(number) != null) {
			throw new Failure(409, "conflict", "A profile has " + number);
		}
		codes.remove(number);
		Profile profile = new Profile();
		profile.id = "p" + (++lastId);
		profile.name = body.get("name").getAsString();
		profile.msisdn.put("number", number);
		profile.msisdn.put("country_code", countryCode(number));
		if (body.has("email")) {
			profile.email.put("address", body.get("email").getAsString());
		}
		profile.email.put("verified", false);
		profile.password = password.get("fresh").getAsString();
		profile.verified = true;
		profiles.put(profile.id, profile);
		note(profile, "Profile created", null, exchange);
		return profile;
	}

	private int countryCode(String number) {
		String found = "";
		for (JsonElement country : JsonParser.parseString(COUNTRIES).getAsJsonArray()) {
			String code = country.getAsJsonObject().get("code").getAsString();
			if (number.startsWith("+" + code) && code.length() > found.length()) {
				found = code;
			}
		}
		return found.isEmpty() ? -1 : Integer.parseInt(found);
	}

	private Profile update(Profile user, Profile profile, JsonObject body, HttpExchange exchange) {
		if (user != profile) {
			throw new Failure(403, "forbidden", "Only the profile's owner may change it");
		}
		if (body.has("password")) {
			JsonObject password = body.getAsJsonObject("password");
			if (!user.password.equals(password.get("old").getAsString())) {
				throw new Failure(403, "wrong_password", "The old password is wrong");
			}
			user.password = password.get("fresh").getAsString();
			note(user, "Password changed", null, exchange);
		}
		if (body.has("name")) {
			user.name = body.get("name").getAsString();
		}
		if (body.has("operator")) {
			user.operator = body.get("operator").getAsString();
		}
		if (body.has("email") && !body.get("email").getAsString().equals(user.email.get("address"))) {
			user.email.put("address", body.get("email").getAsString());
			user.email.put("verified", false);
		}
		note(user, "Profile updated", null, exchange);
		return user;
	}

	private Object removeProfile(Profile user) {
		profiles.remove(user.id);
		grants.remove(user.id);
		actions.remove(user.id);
		tokens.values().removeIf(t -> user.id.equals(t.userId));
		refreshTokens.values().removeIf(t -> user.id.equals(t.userId));
		return new JsonObject();
	}

	private Profile image(Profile user, String contentType, byte[] body, HttpExchange exchange) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		int data = text.indexOf("\r\n\r\n", start) + 4;
		int end = text.indexOf("\r\n" + boundary, data);
		if (start < 0 || data < 4 || end < 0) {
			throw new Failure(400, "invalid_request", "Not a multipart upload");
		}
		String headers = text.substring(start, data);
		String name = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
		String type = headers.replaceFirst("(?s).*Content-Type: ([^\r\n]*).*", "$1");
		if (!type.startsWith("image/")) {
			throw new Failure(415, "unsupported_media_type", "Not an image");
		}
		user.image = new HashMap<String, String>();
		user.image.put("name", name);
		user.image.put("type", type);
		user.image.put("size", String.valueOf(end - data));
		note(user, "Profile image changed", null, exchange);
		return user;
	}

	private Object sms(Profile user, JsonObject body) {
		String recipient = body.get("recipient").getAsString();
		if (login(recipient) == null) {
			throw new Failure(404, "not_found", "No profile has " + recipient);
		}
		texts.computeIfAbsent(recipient, k -> new ArrayList<String>()).add(body.get("message").getAsString());
		return new JsonObject();
	}

	private App createApplication(Profile user, JsonObject body, HttpExchange exchange) {
		App app = new App();
		app.id = "a" + (++lastId);
		app.secret = newSecret();
		app.label = body.get("label").getAsString();
		app.url = body.has("url") ? body.get("url").getAsString() : null;
		app.description = body.has("description") ? body.get("description").getAsString() : null;
		app.scopeDescription = body.has("scopeDescription") ? body.get("scopeDescription").getAsString() : null;
		app.scope = body.has("scope") ? gson.fromJson(body.get("scope"), String[].class) : new String[0];
		if (body.has("category")) {
			app.category.put("id", body.get("category").getAsString());
			app.category.put("name", body.get("category").getAsString());
		}
		app.author.put("name", user.name);
		app.author.put("email", (String) user.email.get("address"));
		apps.put(app.id, app);
		note(user, "Application created", app, exchange);
		return app;
	}

	private JsonArray granted(Profile user) {
		JsonArray list = new JsonArray();
		Map<String, String[]> granted = grants.get(user.id);
		if (granted != null) {
			for (Map.Entry<String, String[]> grant : granted.entrySet()) {
				JsonObject app = gson.toJsonTree(apps.get(grant.getKey())).getAsJsonObject();
				app.add("grantedScopes", gson.toJsonTree(grant.getValue()));
				list.add(app);
			}
		}
		return list;
	}

	private JsonObject grant(Profile user, JsonObject body, HttpExchange exchange) {
		App app = apps.get(body.get("key").getAsString());
		if (app == null) {
			throw new Failure(404, "not_found", "No such application");
		}
		String scope = body.get("scope").getAsString();
		grants.computeIfAbsent(user.id, k -> new LinkedHashMap<String, String[]>()).put(app.id, scope.split(","));
		note(user, "Application granted " + scope, app, exchange);
		return issue(app.id, user.id, scope);
	}

	private Object revoke(Profile user, String clientId, HttpExchange exchange) {
		Map<String, String[]> granted = grants.get(user.id);
		if (granted == null || granted.remove(clientId) == null) {
			throw new Failure(404, "not_found", "The application has no grant");
		}
		tokens.values().removeIf(t -> user.id.equals(t.userId) && clientId.equals(t.clientId));
		refreshTokens.values().removeIf(t -> user.id.equals(t.userId) && clientId.equals(t.clientId));
		note(user, "Application revoked", apps.get(clientId), exchange);
		return new JsonObject();
	}

	private void note(Profile user, String text, App app, HttpExchange exchange) {
		Action action = new Action();
		action.id = "n" + (++lastId);
		action.author_id = user.id;
		action.date = now();
		action.notification = text;
		action.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
		action.application = app;
		actions.computeIfAbsent(user.id, k -> new ArrayList<Action>()).add(action);
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private String newSecret() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static JsonObject error(String error, String description) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", error);
		answer.addProperty("error_description", description);
		return answer;
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
