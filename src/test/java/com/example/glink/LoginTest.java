/*
 * Tests the login screen end to end against the app server held by StartApp. The static helpers
 * are shared with the other tests: waitFor pumps the main looper while background threads work,
 * b64 encodes passwords as the server expects them, and account creates a server-side account and
 * returns its person id. Each test fills the email and password fields, clicks login, and checks
 * the toast, the next started activity and the values saved through Utils.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** Lets the app's threads run and post to the UI thread until done (bounded). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each of up to 200 rounds idles the main looper and then sleeps 25 ms, which gives
		// background threads about five seconds in all. The loop stops early once done is true,
		// but it never fails on its own, so callers must assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// One last idle runs anything posted during the final sleep, so the UI is settled even
		// when the loop stopped on its bound.
		ShadowLooper.idleMainLooper();
	}

	static String b64(String text) {
		// getBytes uses the platform default charset; the signup and login bodies carry passwords
		// in this Base64 form.
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	/** An account held by the app server; returns its person id. */
	static String account(String email, String password) throws Exception {
		StartApp.startStandIns();
		// The password goes in twice, once as password and once as confirm. The reply has a
		// seven-character prefix before the id, like the "<Done> " of the login reply in
		// SignupTest, and substring(7) keeps only the id.
		return StartApp.server.accounts.answer("signup", "<form>signup</form><username>" + email
				+ "</username><password>" + b64(password) + "</password><confirm>" + b64(password) + "</confirm>").substring(7);
	}

	private Activity login(String email, String password) throws Exception {
		// StartApp.launch opens the app's first screen, which the tests expect to be
		// LoginActivity.
		Activity activity = StartApp.launch();
		((EditText) activity.findViewById(R.id.txtemail)).setText(email);
		((EditText) activity.findViewById(R.id.txtpassword)).setText(password);
		activity.findViewById(R.id.cmdLogin).performClick();
		return activity;
	}

	@Test
	public void startShowsLoginForm() throws Exception {
		Activity activity = StartApp.launch();
		assertTrue(activity instanceof LoginActivity);
		for (int id : new int[] { R.id.txtemail, R.id.txtpassword, R.id.cmdLogin, R.id.cmdSignup }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		activity.findViewById(R.id.cmdSignup).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldToastsAndSendsNothing() throws Exception {
		// A saved EMAIL must be filled into the email field on launch, so clicking login with that
		// email and an empty password still counts as an empty field.
		Utils.INSTANCE.saveDate(RuntimeEnvironment.getApplication(), "EMAIL", "kept@example.org");
		Activity activity = StartApp.launch();
		assertEquals("kept@example.org", ((EditText) activity.findViewById(R.id.txtemail)).getText().toString());
		activity.findViewById(R.id.cmdLogin).performClick();
		assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		login("", "secret");
		assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
		// No dialog may appear, which shows the empty-field check stops the login before any
		// request is made.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPasswordShowsRefusalAndStays() throws Exception {
		account("wrong@example.org", "right");
		Activity activity = login("wrong@example.org", "guess");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to Login:Invalid email or password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A refused login must neither finish the screen nor start another one.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void goodLoginReachesLockScreen() throws Exception {
		String pid = account("good@example.org", "secret");
		Activity activity = login("good@example.org", "secret");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent lock = shadowOf(activity).getNextStartedActivity();
		assertEquals(Account_Information.class.getName(), lock.getComponent().getClassName());
		// A good login must store the person id the server gave and the email used, which the
		// locked screen then reads.
		assertEquals(pid, Utils.INSTANCE.getData(activity, "PID"));
		assertEquals("good@example.org", Utils.INSTANCE.getData(activity, "EMAIL"));
		// Opening the screen with the very intent that was started checks it shows the logged-in
		// email.
		Activity screen = Robolectric.buildActivity(Account_Information.class, lock).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.txt_emailid)).getText().toString().contains("good@example.org"));
	}

	@Test
	public void shortRefusalIsShown() throws Exception {
		StartApp.startStandIns();
		String appUrl = global.AppUrl;
		// Appending to AppUrl changes the action the login request names. The finally block
		// restores it so later tests reach the real actions.
		global.AppUrl = appUrl + "a=none#"; // the stand-in answers "400" to an action it does not know
		try {
			login("short@example.org", "pw");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			global.AppUrl = appUrl;
		}
		// A bare server reply is shown after the "Unable to Login:" prefix.
		assertEquals("Unable to Login:400", ShadowToast.getTextOfLatestToast());
	}
}
