/*
 * Tests the SMS backup screen HomeMessageLog against the Robolectric SMS provider and the message
 * log that the server holds per person. setUp gives each test a new PID, so server data from
 * earlier tests cannot match. Manual backup must send only messages not sent before. Restore must
 * put back only messages missing from the provider. With the SMS log preference on, the call
 * service running and auto backup ticked for this PID, each new message must be sent as it
 * arrives, once each.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class SmsBackupTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private Application app;
	private String pid;

	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
		app = RuntimeEnvironment.getApplication();
		// The nanosecond clock makes the PID differ between tests, so each test starts with no
		// messages held on the server.
		pid = "p" + System.nanoTime();
		Utils.INSTANCE.saveDate(app, "PID", pid);
	}

	/**
	 * Messages are stored as read inbox messages; date is in milliseconds and the tests only use
	 * it to order them.
	 */
	private void addSms(String address, long date, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("read", 1);
		values.put("type", 1);
		values.put("body", body);
		app.getContentResolver().insert(SMS, values);
	}

	private List<String> smsInProvider() {
		List<String> all = new ArrayList<String>();
		// Sorting by _id returns messages in insertion order, which the list comparison relies on.
		Cursor cursor = app.getContentResolver().query(SMS, new String[] { "address", "body" }, null, null, "_id");
		while (cursor.moveToNext()) {
			all.add(cursor.getString(0) + ":" + cursor.getString(1));
		}
		cursor.close();
		return all;
	}

	private String text(HomeMessageLog screen, int id, String awaited) throws Exception {
		TextView view = (TextView) screen.findViewById(id);
		// Backup results arrive from other threads, so the label is polled until it shows the
		// awaited text; the caller's assert reports whatever it finally shows.
		LoginTest.waitFor(() -> view.getText().toString().equals(awaited));
		return view.getText().toString();
	}

	@Test
	public void backupSendsOnlyMessagesNotYetBackedUp() throws Exception {
		HomeMessageLog screen = Robolectric.buildActivity(HomeMessageLog.class).setup().get();
		screen.findViewById(R.id.btnBackup).performClick();
		// With an empty provider, the button only toasts.
		assertEquals("You have no SMS to take Backup", ShadowToast.getTextOfLatestToast());

		addSms("5550301", 1000, "Hello\nthere");
		addSms("5550302", 2000, "Second");
		// Before the first backup, no lastBackup date exists and the screen says so.
		assertEquals("Last Backup: No Backup Exists", ((TextView) screen.findViewById(R.id.lastBackupDate)).getText().toString());
		screen.findViewById(R.id.btnBackup).performClick();
		assertEquals("Backup SMS: 2", text(screen, R.id.messageCountlabel, "Backup SMS: 2"));
		String saved = Utils.INSTANCE.getData(app, "lastBackup");
		// The saved date starts with dd/MM/yyyy followed by a time of some form.
		assertTrue(saved.matches("\\d\\d/\\d\\d/\\d{4} .+"));
		assertEquals("Last Backup: " + saved, ((TextView) screen.findViewById(R.id.lastBackupDate)).getText().toString());
		List<Map<String, String>> held = StartApp.server.logs.messages.get(pid);
		assertEquals(2, held.size());
		// Multi-line bodies must reach the server intact, and the oldest message comes first.
		assertEquals("5550301 Hello\nthere", held.get(0).get("name_or_number") + " " + held.get(0).get("sms_text"));

		ShadowToast.reset();
		screen.findViewById(R.id.btnBackup).performClick();
		// A second backup with nothing new must toast and send nothing more, leaving the server at
		// two messages.
		assertEquals("You have no SMS to take Backup", ShadowToast.getTextOfLatestToast());
		assertEquals(2, StartApp.server.logs.messages.get(pid).size());
	}

	@Test
	public void restorePutsBackOnlyMissingMessages() throws Exception {
		// These rows go into the local DatabaseHandler as earlier backups, with "1" for type and
		// status and a client time of "3000", matching the date used below.
		DatabaseHandler db = new DatabaseHandler(app);
		for (String[] sms : new String[][] { { "5550401", "Kept" }, { "5550402", "Lost\nlines" } }) {
			MakeMessageLog message = new MakeMessageLog();
			message.setName_or_number(sms[0]);
			message.setSms_text(sms[1]);
			message.setSms_type("1");
			message.setSms_status("1");
			message.setClient_time("3000");
			db.addMessageInfo(message);
		}
		// Only the first message is still on the phone, so restore has exactly one to add.
		addSms("5550401", 3000, "Kept");
		HomeMessageLog screen = Robolectric.buildActivity(HomeMessageLog.class).setup().get();

		screen.findViewById(R.id.btnRestore).performClick();
		// Restore finishes on delayed main-thread work, so a second of looper time is run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of("5550401:Kept", "5550402:Lost\nlines"), smsInProvider());

		screen.findViewById(R.id.btnRestore).performClick();
		// Once everything is present, a second restore only toasts and adds nothing.
		assertEquals("Already restored", ShadowToast.getTextOfLatestToast());
		assertEquals(2, smsInProvider().size());
	}

	@Test
	public void autoBackupSendsEachNewMessageWhenOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.PREF_ENABLE_SMSLOG, true).commit();
		// The SMS log preference is set before the service starts, so it watches the SMS provider.
		Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
		HomeMessageLog screen = Robolectric.buildActivity(HomeMessageLog.class).setup().get();
		addSms("5550501", 4000, "Before");
		ShadowLooper.idleMainLooper();
		// Messages arriving before auto backup is ticked must not be sent.
		assertFalse(StartApp.server.logs.messages.containsKey(pid));

		((CheckBox) screen.findViewById(R.id.autoEnable)).performClick();
		// The auto backup choice is stored under a key ending in the PID, so it holds for one
		// person only.
		assertEquals("yes", Utils.INSTANCE.getData(app, "isAutoEnable" + pid));
		addSms("5550502", 5000, "After");
		assertEquals("Backup SMS: 1", text(screen, R.id.messageCountlabel, "Backup SMS: 1"));
		assertEquals("After", StartApp.server.logs.messages.get(pid).get(0).get("sms_text"));

		// A screen opened for another PID must show auto backup off.
		Utils.INSTANCE.saveDate(app, "PID", pid + "b");
		HomeMessageLog other = Robolectric.buildActivity(HomeMessageLog.class).setup().get();
		assertFalse(((CheckBox) other.findViewById(R.id.autoEnable)).isChecked());
	}

	@Test
	public void autoBackupSendsMessagesArrivingTogetherOnceEach() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.PREF_ENABLE_SMSLOG, true).commit();
		Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
		HomeMessageLog screen = Robolectric.buildActivity(HomeMessageLog.class).setup().get();
		((CheckBox) screen.findViewById(R.id.autoEnable)).performClick();
		addSms("5550601", 6000, "One");
		addSms("5550602", 7000, "Two");
		// Two messages arriving back to back must be counted and sent as two.
		assertEquals("Backup SMS: 2", text(screen, R.id.messageCountlabel, "Backup SMS: 2"));
		// a later message comes next, with nothing sent twice before it
		addSms("5550603", 8000, "Three");
		assertEquals("Backup SMS: 3", text(screen, R.id.messageCountlabel, "Backup SMS: 3"));
		List<Map<String, String>> held = StartApp.server.logs.messages.get(pid);
		// The held list must show each message once and in arrival order.
		assertEquals("One Two Three", held.stream().map(m -> m.get("sms_text")).collect(Collectors.joining(" ")));
	}
}
