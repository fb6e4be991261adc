/*
 * Checks SynchActivity's modes by starting it with the yes_no_flag and is_sync extras. Each check
 * asserts a button's visibility and label, clicks it, and then reads the finish state, the result
 * code and the "result" extra through the activity's shadow. Each case opens a fresh activity,
 * because a click may finish the one it was made on.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garlatra.glink.R;

/** SynchActivity in each mode OptionScreen opens it in: the button texts and the results they give. */
@RunWith(RobolectricTestRunner.class)
public class SynchTest {

	/**
	 * Title and message are the same in every case; only the two flags choose the mode.
	 * yes_no_flag false gives a single OK button; true with is_sync false gives Yes/No; true with
	 * is_sync true gives Sync Now/Later.
	 */
	private SynchActivity open(boolean yesNo, boolean isSync) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SynchActivity.class)
				.putExtra("title", "Home Contact Book").putExtra("message", "Sync may take few minutes.")
				.putExtra("yes_no_flag", yesNo).putExtra("is_sync", isSync);
		return Robolectric.buildActivity(SynchActivity.class, in).setup().get();
	}

	private Button click(Activity activity, int id, String text) {
		Button button = activity.findViewById(id);
		// Visibility and label are asserted before the click, so an activity opened in the wrong
		// mode fails on the label rather than later on the result.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(text, button.getText().toString());
		button.performClick();
		return button;
	}

	private void assertResult(Activity activity, int code, String result) {
		assertTrue(activity.isFinishing());
		assertEquals(code, shadowOf(activity).getResultCode());
		assertEquals(result, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void okModeAnswersYes() {
		SynchActivity ok = open(false, false);
		// In OK mode the left button is GONE, so the single answer sits on the right button.
		assertEquals(View.GONE, ok.findViewById(R.id.left_button).getVisibility());
		click(ok, R.id.right_button, "OK");
		assertResult(ok, Activity.RESULT_OK, "YES");
	}

	@Test
	public void yesNoModeAnswersWhatWasPressed() {
		SynchActivity yes = open(true, false);
		click(yes, R.id.left_button, "Yes");
		assertResult(yes, Activity.RESULT_OK, "YES");
		SynchActivity no = open(true, false);
		click(no, R.id.right_button, "No");
		// No is expected to give RESULT_CANCELED with no "result" string, unlike Yes.
		assertResult(no, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void syncModeLaterCancelsAndSyncNowNeedsALogin() {
		SynchActivity later = open(true, true);
		click(later, R.id.right_button, "Later");
		assertResult(later, Activity.RESULT_CANCELED, null);
		SynchActivity now = open(true, true);
		click(now, R.id.left_button, "Sync Now");
		// Sync Now is the one click that leaves the activity open; the toast text is the only
		// outcome checked.
		assertFalse(now.isFinishing());
		assertEquals("Please logout & login again for Home Contact Book", ShadowToast.getTextOfLatestToast());
	}
}
