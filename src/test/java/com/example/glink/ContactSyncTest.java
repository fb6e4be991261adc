/*
 * Runs a full Sync Now against the local contacts server and checks the backup, the restore of a
 * deleted contact and that a repeated sync changes nothing. syncNow presses the button and then
 * waits for BackUpMyContacts and RestoreMyContacts threads, idling the main looper so their posted
 * work runs. held asks the server for what it stores for a person. The test checks the stored
 * fields, deletes Ann, syncs again and checks every restored field, the count of contacts, the
 * photo and that no cursor was left open.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactSyncTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	/** Sync Now on the sync screen, then waits for the backup and the restore threads. */
	private static void syncNow() throws Exception {
		// These two extras open SynchActivity in its Sync Now / Later mode, where the left button
		// starts the sync.
		Intent in = new Intent().putExtra("yes_no_flag", true).putExtra("is_sync", true);
		Robolectric.buildActivity(SynchActivity.class, in).setup().get().findViewById(R.id.left_button).performClick();
		// Polls at most 400 times at 25 ms, about 10 seconds, and idles the main looper each time
		// so work posted by the threads can run.
		for (int i = 0; i < 400 && syncing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// One more idle after the threads end, so their last posted work runs before any check.
		ShadowLooper.idleMainLooper();
	}

	private static boolean syncing() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Sync threads are found by their type among all live threads, since the activity
			// keeps no handle to them.
			if ((t instanceof BackUpMyContacts || t instanceof RestoreMyContacts) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** What the server stand-in keeps for a person, asked as a restore of a phone with nothing. */
	private static String held(String personId) {
		// First a Device request, whose answer holds a session in its second #-separated field.
		String session = StartApp.server.contacts.answer("contact_restore", "Device|" + personId + "|APPNAME|x").split("#")[1];
		// Then a Restore request with that session and an empty contact list, so the answer
		// carries every contact the server holds for this person.
		return StartApp.server.contacts.answer("contact_restore", "Restore|" + personId + "|APPNAME|x|" + session + "|");
	}

	private String idOf(String name) {
		Cursor cur = mApp.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "display_name = ?", new String[] { name }, null);
		String id = cur.moveToFirst() ? cur.getString(0) : "";
		cur.close();
		return id;
	}

	@Test
	public void syncKeepsEveryContactAndRestoresADeletedOne() throws Exception {
		StartApp.startStandIns();
		ContactListTest.countCursors();
		Utils.INSTANCE.saveDate(mApp, "PID", "sync1");
		String ann = ContactListTest.add("Ann", "Lee", "Acme", "Chief", "5550101", "ann@acme.example");
		ContactListTest.addPhoto(ann);
		ContactListTest.add("Bob", "Ray", "Ini&Tech", "Clerk", "5550102", "bob@initech.example");
		syncNow();
		String held = held("sync1");
		// The server's record keeps the fields in order: name parts, email, phone with type, web
		// address, photo data, company, job title and note. The failing text is printed if the
		// check fails.
		assertTrue(held, held.contains("|Ann||Lee|") && held.contains("|ann@acme.example|5550101@Mobile|www.Ann.example|/9j/")
				&& held.contains("|Acme|Chief|note of Ann"));
		// Bob has no photo, so his web address is followed at once by an empty field; the & in the
		// company name is kept as it is.
		assertTrue(held, held.contains("|Bob||Ray|") && held.contains("|bob@initech.example|5550102@Mobile|www.Bob.example||Ini&Tech|Clerk|note of Bob"));

		ConnectionUtils phone = new ConnectionUtils(mApp);
		phone.delete(ann);
		// An empty id shows that Ann is gone from the phone before the second sync.
		assertEquals("", idOf("Ann Lee"));
		syncNow();
		// readContacts marks each field with its own delimiters; the check looks for the phone
		// with its type, the email, the web address and the note.
		String restored = phone.readContacts(idOf("Ann Lee"));
		assertTrue(restored, restored.contains("{5550101<type>Mobile}") && restored.contains("{ann@acme.example}")
				&& restored.contains("<6SW3>www.Ann.example<6EW3>") && restored.contains("<0SP12>note of Ann<0EP12>"));
		assertEquals("Acme/Chief", phone.GetContactCompany_Jobtitle(Long.parseLong(idOf("Ann Lee"))));
		// Two contacts after the restore: Ann came back once and Bob was not duplicated.
		assertEquals("2", phone.CountContacts());
		assertNotNull(phone.loadContactPhoto(mApp.getContentResolver(), Long.parseLong(idOf("Ann Lee"))));

		// A sync of a phone that already matches the server leaves GetUID_REV unchanged.
		String before = phone.GetUID_REV();
		syncNow();
		assertEquals(before, phone.GetUID_REV());
		assertEquals(0, ContactListTest.openCursors());
	}
}
