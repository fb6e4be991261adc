/*
 * Signs users and the application in against a token endpoint, and wraps account calls (profile
 * creation, MSISDN verification codes, SMS, password reset, account removal, adding and revoking
 * profile applications) over apiCall. Sign-in builds a form body, sends it with the client id and
 * secret as HTTP Basic credentials, and hands the token response to updateBeltatroToken. The
 * callback methods run a sign-in and report its result through AuthenticationCallback. Several
 * calls turn one expected status (404 or 401) into false and rethrow every other HTTP error.
 */
package com.beltatro.android;

import android.content.Context;
import android.util.Base64;

import com.beltatro.android.client.GsonHttpBodyConverter;
import com.beltatro.android.client.HttpRequest;
import com.beltatro.android.client.HttpRequest.HttpMethod;
import com.beltatro.android.client.HttpResponse;
import com.beltatro.android.client.exception.BeltatroHttpException;
import com.beltatro.android.client.exception.BeltatroTokenException;
import com.beltatro.android.client.models.Application;
import com.beltatro.android.client.models.NewUser;
import com.beltatro.android.client.models.Requests.CreateApplication;
import com.beltatro.android.client.models.Requests.Msisdn;
import com.beltatro.android.client.models.Requests.ProfileApplicationAdd;
import com.beltatro.android.client.models.Requests.ProfileSms;
import com.beltatro.android.client.models.TokenResponse;
import com.beltatro.android.client.models.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds account, SMS, MSISDN and profile-application calls to BeltatroAPI. Each call names its
 * endpoint by a key in domainMap, so the keys registered here must match the strings passed to
 * apiCall.
 */
public class BeltatroPrivateAPI extends BeltatroAPI {

	/**
	 * Form field names shared by both sign-in bodies; password sign-in fills them with the
	 * URL-encoded user credentials, application sign-in with the raw client id and secret.
	 */
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";

	/**
	 * Space-separated scope list sent only with password sign-in; application sign-in sends no
	 * scope and requestAddApplication asks for profile.r alone.
	 */
	private static final String APPLICATION_SCOPES = "profile.w profile.r profile.sms.w";

	public BeltatroPrivateAPI(Context context, String clientId, String clientSecret) {
		super(context, clientId, clientSecret);

		String baseUrl = "https://api.idservice.example/v1";

		domainMap.put("profiles", baseUrl + "/profiles");
		domainMap.put("msisdn", baseUrl + "/msisdn");
		// Plural path for adding an application; removal uses the singular profileRemoveApp path
		// below, which revokeApplicationSucceeded extends with the client id.
		domainMap.put("profileApp", baseUrl + "/profile/me/applications");
		domainMap.put("profileRemoveApp", baseUrl + "/profile/me/application");

		domainMap.put("passwordReset", baseUrl + "/profile/me/password-reset");
		domainMap.put("profileSms", baseUrl + "/profile/me/sms");
	}

	/**
	 * Posts the message and discards the response body; 404 yields false, any other HTTP error is
	 * rethrown, and a normal return yields true.
	 */
	public boolean requestSendSms(final ProfileSms message) throws BeltatroTokenException, IOException, BeltatroHttpException {

		try {
			apiCall("profileSms", HttpMethod.POST, message, Object.class);
		} catch (BeltatroHttpException e) {

			if (e.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				// Rethrow everything except not found
				throw e;
			}
			return false;
		}
		return true;

	}

	public String requestSendVerificationCode(final String msisdnStr) throws BeltatroTokenException, IOException,
	BeltatroHttpException {

		// Sets the second Msisdn field to true and leaves the code null; requestVerifyCode posts
		// to the same key with the second field null and the code set instead.
		Msisdn msisdn = new Msisdn(msisdnStr, true, null);

		return apiCall("msisdn", HttpMethod.POST, msisdn, String.class);
	}

	public void requestVerifyCode(final String cli, final String verificationCode) throws BeltatroTokenException, IOException,
	BeltatroHttpException {

		Msisdn msisdn = new Msisdn(cli, null, verificationCode);

		apiCall("msisdn", HttpMethod.POST, msisdn, Object.class);
	}

	/**
	 * Sends name, number, verification code and password in one NewUser body and returns the User
	 * parsed from the response.
	 */
	public User requestCreateProfile(final String name, final String msisdn, final String verificationCode, final String password)
			throws IOException, BeltatroTokenException, BeltatroHttpException {

		NewUser newUser = new NewUser(name, msisdn, verificationCode, password);

		return apiCall("profiles", HttpMethod.POST, newUser, User.class);

	}

	/**
	 * Signs the user in and reports the outcome: success, or failure with the cause (a refused
	 * sign-in or the exception that stopped it).
	 */
	public void authenticate(final String userName, final String password, final AuthenticationCallback callback) {

		boolean signedIn;
		// Any exception from sign-in, IOException and non-401 HTTP errors included, goes to the
		// callback instead of the caller, so the callback is invoked once and nothing is thrown
		// from sign-in.
		try {
			signedIn = requestPrivateSignIn(userName, password);
		} catch (Exception e) {
			callback.onAuthenticationFailure(e);
			return;
		}
		report(signedIn, callback);
	}

	/**
	 * Signs the application in with its client credentials and reports the outcome as authenticate
	 * does.
	 */
	public void authenticateApplication(final AuthenticationCallback callback) {

		boolean signedIn;
		try {
			signedIn = requestApplicationSignIn();
		} catch (Exception e) {
			callback.onAuthenticationFailure(e);
			return;
		}
		report(signedIn, callback);
	}

	/**
	 * A false result can only come from the 401 branch of a sign-in method, since privateSignIn
	 * never returns false; it becomes a failure carrying a BeltatroTokenException so the callback
	 * always gets a cause.
	 */
	private void report(final boolean signedIn, final AuthenticationCallback callback) {

		if (signedIn) {
			callback.onAuthenticationSuccess();
		} else {
			callback.onAuthenticationFailure(new BeltatroTokenException("Sign-in refused"));
		}
	}

	/**
	 * Client-credentials sign-in: 401 yields false and other HTTP errors are rethrown.
	 */
	boolean requestApplicationSignIn() throws BeltatroTokenException, IOException, BeltatroHttpException {

		// Build body
		byte[] bytes = buildApplicationAuthenticationRequestBody();

		try {
			return privateSignIn(bytes);
		} catch (BeltatroHttpException e) {
			if (e.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw e;
			}

			return false;
		}
	}

	/**
	 * Password sign-in with APPLICATION_SCOPES; a 401 is handled the same way as in
	 * requestApplicationSignIn.
	 */
	boolean requestPrivateSignIn(final String userName, final String password) throws IOException,
	BeltatroTokenException, BeltatroHttpException {

		// Build body
		byte[] bytes = buildAuthenticationRequestBody(userName, password, APPLICATION_SCOPES);

		try {
			return privateSignIn(bytes);
		} catch (BeltatroHttpException e) {
			if (e.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw e;
			}

			return false;
		}
	}

	/**
	 * Deletes through the myprofile key with no body; every HTTP error status, not only 404,
	 * yields false, while IOException and token errors still propagate.
	 */
	public boolean removeAccount() throws BeltatroTokenException, IOException,
	BeltatroHttpException {

		try {
			apiCall("myprofile", HttpMethod.DELETE, null, Object.class);

		} catch (BeltatroHttpException e) {
			return false;
		}

		return true;
	}

	private boolean privateSignIn(final byte[] bytes) throws IOException, BeltatroHttpException, BeltatroTokenException {

		Map<String, String> headers = new HashMap<String, String>();
		addBeltatroUserAgent(headers);


		// Let client id and secret be BASE64 encoded username:password
		String authenticationString = mClientId + ":" + mClientSecret;
		// NO_WRAP keeps the encoding on one line, because a line break would split the header; for
		// example id a and secret b give a:b and the header value Basic YTpi.
		String authenticationString64 = Base64.encodeToString(authenticationString.getBytes(), Base64.NO_WRAP);

		headers.put("Authorization", "Basic " + authenticationString64);

		// The content length comes from the body array, so the fixed-length streaming in
		// DefaultBeltatroHttpClient matches the bytes written.
		HttpRequest request = new HttpRequest(HttpMethod.POST, getUrl("token", null), headers,
				bytes, "application/x-www-form-urlencoded", bytes.length);

		HttpResponse<TokenResponse> response = getHttpClient().executeRequest(request,
				new GsonHttpBodyConverter<TokenResponse>(), TokenResponse.class);

		// executeRequest returns only for a status below 300, so reaching here means the token
		// response was parsed; it is stored before true is returned.
		updateBeltatroToken(response);

		// If we got up here a success status was returned and no errors thrown
		return true;
	}

	private byte[] buildApplicationAuthenticationRequestBody() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		// The client_credentials body repeats the id and secret as form fields alongside the Basic
		// header built in privateSignIn; these values are put unencoded.
		paramsMap.put("grant_type", "client_credentials");
		paramsMap.put(PARAM_USERNAME, mClientId);
		paramsMap.put(PARAM_PASSWORD, mClientSecret);

		return generateFormEncodedRequestBody(paramsMap);
	}

	private byte[] buildAuthenticationRequestBody(final String userName, final String password,
			final String scope) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("grant_type", "password");

		try {
			// Only the user name and password are URL-encoded here, for example user@x becomes
			// user%40x; grant_type and scope are put as they stand.
			paramsMap.put(PARAM_USERNAME, URLEncoder.encode(userName, "UTF-8"));
			paramsMap.put(PARAM_PASSWORD, URLEncoder.encode(password, "UTF-8"));
			paramsMap.put("scope", scope);

		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return generateFormEncodedRequestBody(paramsMap);
	}

	public Application createApplication(final CreateApplication createApplication)
			throws BeltatroTokenException, IOException, BeltatroHttpException {

		return apiCall("applications", HttpMethod.POST, createApplication, Application.class);
	}

	public TokenResponse requestAddApplication(final String clientId, final String packageName)
			throws BeltatroTokenException, IOException, BeltatroHttpException {

		// Requests the profile.r scope only, whatever APPLICATION_SCOPES holds, and returns the
		// token the server issues for that client.
		ProfileApplicationAdd profileApplicationAdd = new ProfileApplicationAdd(clientId, "profile.r", packageName);

		return apiCall("profileApp", HttpMethod.POST, profileApplicationAdd, TokenResponse.class);
	}

	public boolean revokeApplicationSucceeded(final String clientId)
			throws BeltatroTokenException, IOException, BeltatroHttpException {

		// Encoding keeps the id usable as one path segment: my app becomes my+app, giving the key
		// profileRemoveApp-my+app and the URL baseUrl/profile/me/application/my+app.
		String encodedId = URLEncoder.encode(clientId, "UTF-8");

		// A key per client id is registered before the call because apiCall resolves endpoints by
		// key; the value addToDomainMap returns is what apiCall receives.
		String domain =	addToDomainMap("profileRemoveApp-" + encodedId, domainMap.get("profileRemoveApp") + "/" + encodedId);

		try {
			apiCall(domain, HttpMethod.DELETE, null, Object.class);
		} catch(BeltatroHttpException e) {

			// 404 means there was nothing to revoke and yields false; other errors propagate.
			if (e.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				throw e;
			}
			return false;
		}
		return true;
	}

	public boolean passwordResetSucceeded() throws BeltatroTokenException, IOException, BeltatroHttpException  {

		// Posts with no body; returns true whenever apiCall returns, so failures arrive only as
		// exceptions.
		apiCall("passwordReset", HttpMethod.POST, null, Object.class);

		return true;
	}
}
