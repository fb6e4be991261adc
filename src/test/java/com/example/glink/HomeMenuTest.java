/*
 * Checks the home menu (OptionScreen) as reached after login. home saves the PID and builds the
 * screen with the login extras. started reports what the screen launched next: a class name, or an
 * action for an implicit intent. The tests cover the item count and the contact count, call
 * detection starting, an invite shown only once, the screen each item opens, the image setting
 * choosing the list, the hide, close and logout menu items, that the password is not stored as
 * plain text, and that the clock receiver is unregistered when the screen is destroyed.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import garlatra.glink.R;

/** The home menu (OptionScreen), started directly with a PID saved, as a login behind the lock would. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Saves the PID before building the screen, because the menu reads it as the signed-in user.
	 */
	static OptionScreen home(String pid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utils.INSTANCE.saveDate(app, "PID", pid);
		Intent in = new Intent(app, OptionScreen.class).putExtra("userName", "me@home.example").putExtra("userPassword", "pw");
		return Robolectric.buildActivity(OptionScreen.class, in).setup().get();
	}

	private static String started(OptionScreen home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		// Returns null if nothing was started, the action for an implicit intent, or otherwise the
		// target class name; each call takes the started intent off the queue.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
	}

	@Test
	public void firstStartShowsTheMenuOpensInviteOnceAndStartsCallDetection() throws Exception {
		ContactListTest.add("Ann", "Home", "Acme", "Chief", "5550101", "ann@home.example");
		OptionScreen home = home("1001");
		ListView list = home.findViewById(R.id.listview);
		// Seven items; the second shows the contact count in its label, here one contact.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("(1) Contacts", ((Map<?, ?>) list.getAdapter().getItem(1)).get("cur"));
		// Opening the menu starts the call detection service.
		assertEquals(CallDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent invite = shadowOf(home).getNextStartedActivity();
		assertEquals(Invite.class.getName(), invite.getComponent().getClassName());
		// Running Invite once marks it as shown, so a second home screen for the same PID starts
		// nothing.
		Robolectric.buildActivity(Invite.class, invite).setup();
		assertNull(started(home("1001")));
	}

	@Test
	public void eachItemOpensItsScreen() throws Exception {
		// Saving INVITE as yes keeps the invite from being started automatically, so each click's
		// intent is the next one in the queue.
		Utils.INSTANCE.saveDate(app, "INVITE", "yes");
		OptionScreen home = home("1001");
		ListView list = home.findViewById(R.id.listview);
		String[] screens = { Intent.ACTION_INSERT, ContactList.class.getName(), SynchActivity.class.getName(),
				HomeCallLog.class.getName(), HomeMessageLog.class.getName(), SettingsActivity.class.getName(),
				Invite.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			// Peeked first, because started consumes the intent and the extras are checked
			// afterwards.
			Intent next = shadowOf(home).peekNextStartedActivity();
			assertEquals(screens[i], started(home));
			if (i == 0) assertEquals(ContactsContract.Contacts.CONTENT_URI, next.getData());
			// sync asks first, in SynchActivity's Sync Now / Later mode
			if (i == 2) assertTrue(next.getBooleanExtra("yes_no_flag", false) && next.getBooleanExtra("is_sync", false));
		}
	}

	@Test
	public void browseOpensTheListWithImagesWhenSettingsShowImages() throws Exception {
		Utils.INSTANCE.saveDate(app, "INVITE", "yes");
		OptionScreen home = home("1001");
		ListView list = home.findViewById(R.id.listview);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The show_images control toggles the setting; a second click turns it back off.
		settings.findViewById(R.id.show_images).performClick();
		list.performItemClick(null, 1, 1);
		assertEquals(ContactsWithImage.class.getName(), started(home));
		settings.findViewById(R.id.show_images).performClick();
		list.performItemClick(null, 1, 1);
		assertEquals(ContactList.class.getName(), started(home));
	}

	@Test
	public void menuHidesLogsOutAndAsksBeforeClosing() throws Exception {
		Utils.INSTANCE.saveDate(app, "INVITE", "yes");
		OptionScreen home = home("1001");
		shadowOf(home).clickMenuItem(R.id.menu_hide);
		// Hide moves the task to the back and does not finish the screen.
		assertTrue(shadowOf(home).isTaskMovedToBack());

		shadowOf(home).clickMenuItem(R.id.menu_close);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure, you want to close ?", shadowOf(ask).getMessage());
		// The negative button leaves the screen open; only the positive button finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(home.isFinishing());
		shadowOf(home).clickMenuItem(R.id.menu_close);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());

		OptionScreen other = home("1001");
		// Logout clears the saved PID, finishes the menu and opens the login screen.
		shadowOf(other).clickMenuItem(R.id.menu_logout);
		assertEquals("", Utils.INSTANCE.getData(app, "PID"));
		assertTrue(other.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(other));
	}

	@Test
	public void menuKeepsNoPlainPassword() throws Exception {
		home("1001");
		// No stored preference value equals the password that was passed in.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("pw"));
	}

	@Test
	public void closedMenuStopsWatchingTheClock() throws Exception {
		Robolectric.buildActivity(OptionScreen.class).setup().destroy();
		// After destroy, no receiver remains registered for the time-tick broadcast.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}
}
