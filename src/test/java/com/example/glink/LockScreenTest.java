/*
 * Checks the Account_Information screen that a locked account lands on. Each test first stores
 * PID, EMAIL and PASSWORD through Utils, then opens the screen. It then clicks subscribe, refresh,
 * back or the cancel menu item. Finally it checks the started intent, the latest toast, or whether
 * the activity is finishing.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * The three values are saved before setupActivity, so they are already in place while the
	 * screen is created and shown.
	 */
	private Activity lock(String pid, String email, String password) {
		Context ctx = RuntimeEnvironment.getApplication();
		Utils.INSTANCE.saveDate(ctx, "PID", pid);
		Utils.INSTANCE.saveDate(ctx, "EMAIL", email);
		Utils.INSTANCE.saveDate(ctx, "PASSWORD", password);
		return Robolectric.setupActivity(Account_Information.class);
	}

	@Test
	public void subscribeOpensVendorPageWithPersonId() {
		Activity activity = lock("1234", "s@example.org", "pw");
		activity.findViewById(R.id.cmdcontinue).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The subscribe page address ends with the stored PID as personId, so the "1234" saved
		// above must appear verbatim.
		assertEquals("http://home.vendor.example/?a=userlogin&personId=1234", page.getDataString());
	}

	@Test
	public void refreshLogsInAgainAndStaysLocked() throws Exception {
		// Refresh logs in again against the app server, so this test needs a real account there;
		// its person id becomes the screen's PID.
		String pid = LoginTest.account("lock@example.org", "pw");
		Activity activity = lock(pid, "lock@example.org", "pw");
		activity.findViewById(R.id.cmd_refresh).performClick();
		// The refresh login runs off the main thread, and waitFor lets it run until some activity
		// has been started. A null toast then means no refusal was shown. Starting
		// Account_Information again means the account is still locked.
		LoginTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Account_Information.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAndCancelAskToClose() {
		Activity activity = lock("1", "c@example.org", "pw");
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to close Application ?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button results are posted to the main looper, so it is idled before isFinishing
		// is read. The negative answer must leave the screen open, while the positive answer
		// further down must finish it.
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		// The cancel menu item must raise the same close question as the back key.
		shadowOf(activity).clickMenuItem(R.id.menu_cancel);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to close Application ?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
