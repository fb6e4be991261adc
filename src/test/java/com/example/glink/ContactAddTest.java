/*
 * Checks that the first home menu item opens the system's insert-contact screen for contacts.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class ContactAddTest {
	@Test
	public void addContactFromTheHomeMenuOpensTheInsertScreen() throws Exception {
		StartApp.startStandIns();
		Context app = RuntimeEnvironment.getApplication();
		Utils.INSTANCE.saveDate(app, "PID", "add1");
		// INVITE is saved as yes, so opening the home menu does not start the invite screen first,
		// and the next started activity is the one clicked.
		Utils.INSTANCE.saveDate(app, "INVITE", "yes");
		OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The intent is implicit: it is matched by its action and data, not by a component.
		Intent insert = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
	}
}
