/*
 * Tests sign-up from the form to a locked account. fill types email, password, confirm and phone
 * number and clicks sign up. An activation code then goes by SMS to that number and is entered in
 * Signup_Activation_Dialog. A correct code runs a SignupListener thread that creates the account
 * and opens Account_Information. The tests check the form's toasts, the dialog's refusal, the
 * saved PID and PASSWORD, and a login against the server.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	/**
	 * The values must come in the order of ids: username, password, confirm, then phone number.
	 */
	private Activity fill(String... values) {
		Activity activity = Robolectric.setupActivity(SignUpActivity.class);
		int[] ids = { R.id.txtusername, R.id.txtpassword, R.id.txtconfirm, R.id.txt_ie_num };
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
		activity.findViewById(R.id.cmdsignup).performClick();
		return activity;
	}

	@Test
	public void formNeedsEveryFieldAndMatchingPasswords() {
		Activity activity = fill("m@example.org", "one", "two", "5550100");
		assertEquals("Password and confirm password do not match", ShadowToast.getTextOfLatestToast());
		fill("m@example.org", "one", "one", "");
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
		// Neither form error may send an SMS or start the activation dialog.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void activationCodeSignsUpAndLocks() throws Exception {
		StartApp.startStandIns();
		Activity form = fill("new@example.org", "pw1", "pw1", "5550100");
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sms.getDestinationAddress());
		// Stripping every non-digit from the SMS text leaves the activation code.
		String code = sms.getText().replaceAll("\\D", "");
		Activity dialog = Robolectric.buildActivity(Signup_Activation_Dialog.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		EditText txtCode = (EditText) dialog.findViewById(R.id.txt_activation_code);
		// Appending a digit makes a code that cannot match, so the dialog must refuse it and stay
		// open.
		txtCode.setText(code + "0");
		dialog.findViewById(R.id.btnsave_activation_closed).performClick();
		assertEquals("Invalid activation code , please try again", ShadowToast.getTextOfLatestToast());

		txtCode.setText(code);
		dialog.findViewById(R.id.btnsave_activation_closed).performClick();
		LoginTest.waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
		// waitFor stops at the first started activity, so every SignupListener thread still
		// running is joined before the result is read. This makes sure nothing else is started
		// afterwards.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SignupListener) {
				thread.join(5000);
			}
		}
		ShadowLooper.idleMainLooper();
		Intent lock = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Account_Information.class.getName(), lock.getComponent().getClassName());
		// Only one activity may be started after a correct code.
		assertNull(shadowOf(dialog).getNextStartedActivity());
		String pid = Utils.INSTANCE.getData(dialog, "PID");
		assertEquals("pw1", Utils.INSTANCE.getData(dialog, "PASSWORD"));
		// The new account must accept the form's email and password, and the login reply must
		// carry the same person id that was saved as PID.
		assertEquals("<Done> " + pid, StartApp.server.accounts.answer("login",
				"<username>new@example.org</username><password>" + LoginTest.b64("pw1") + "</password>"));
	}

	@Test
	public void shortRefusalIsShown() throws Exception {
		StartApp.startStandIns();
		String appUrl = global.AppUrl;
		global.AppUrl = appUrl + "a=none#"; // the stand-in answers "400" to an action it does not know
		Activity activity = Robolectric.setupActivity(SignUpActivity.class);
		ProgressDialog dialog = new ProgressDialog(activity);
		try {
			// The listener is started directly, with a dialog of its own, so the refusal can be
			// checked without the form or an SMS.
			SignupListener signup = new SignupListener(activity, dialog, "s@example.org", "pw", "pw", "1", "1");
			signup.start();
			signup.join(5000);
		} finally {
			global.AppUrl = appUrl;
		}
		ShadowLooper.idleMainLooper();
		assertEquals("Unable to Signup:400", ShadowToast.getTextOfLatestToast());
		// Whether refused or not, the listener must dismiss the progress dialog it was given.
		assertFalse(dialog.isShowing());
	}
}
