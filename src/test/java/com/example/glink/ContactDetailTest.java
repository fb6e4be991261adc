/*
 * Checks the contact detail screen through the phone's contacts provider. The first test opens Ann
 * from the contact list and checks the shown fields and the dial and SMS intents, then deletes her
 * and feeds a result back to the list. The second test edits the phone number while the screen is
 * stopped and checks that the screen shows the new value once it comes back. The third covers a
 * contact with a job title but no company.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactDetailTest {
	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheContactCallsChatsAndDeletes() {
		// Added out of order on purpose; the list sorts by name, so Ann ends up at position 0.
		ContactListTest.add("Ann", "Lee", "Acme", "Chief", "5550101", "ann@acme.example");
		ContactListTest.add("Bob", "Ray", "", "", "5550102", "");
		ContactList screen = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView list = screen.findViewById(R.id.all_contact);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		ContactDetail detail = Robolectric.buildActivity(ContactDetail.class, open).setup().get();
		assertEquals("Ann Lee", text(detail, R.id.display_name));
		// Company and job title are shown joined by a slash.
		assertEquals("Acme/Chief", text(detail, R.id.user_company));
		assertEquals("5550101", text(detail, R.id.user_phone));
		assertEquals("ann@acme.example", text(detail, R.id.user_email));

		detail.findViewById(R.id.call_to_user).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		detail.findViewById(R.id.chat_with_user).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, chat.getAction());
		assertEquals("smsto:5550101", chat.getDataString());

		// Deleting finishes the detail screen; the list learns of it only through the result
		// handed back below.
		shadowOf(detail).clickMenuItem(R.id.menu_DeleteContact);
		assertTrue(detail.isFinishing());
		shadowOf(screen).receiveResult(open, Activity.RESULT_CANCELED, null);
		// After that result the list holds only Bob.
		assertEquals(Arrays.asList("Bob Ray"), ContactListTest.names(list));
	}

	@Test
	public void showsThePhoneAsEditedWhenItComesBack() {
		String ann = ContactListTest.add("Ann", "Lee", "Acme", "Chief", "5550101", "ann@acme.example");
		// The detail screen needs only the contact id (uid) and the display name (uName), so it
		// can be opened without going through the list.
		Intent open = new Intent().putExtra("uid", ann).putExtra("uName", "Ann Lee");
		ActivityController<ContactDetail> detail = Robolectric.buildActivity(ContactDetail.class, open).setup();
		shadowOf(detail.get()).clickMenuItem(R.id.menu_EditContact);
		// The number is changed while the screen is stopped, so the new value can only come from a
		// reload on restart or resume.
		detail.pause().stop();
		// The new number carries its type after an @; the screen shows the number without it.
		new ConnectionUtils(detail.get()).update_phone_numbers(ann, "5550199@Mobile");
		detail.restart().start().resume();
		assertEquals("5550199", text(detail.get(), R.id.user_phone));
	}

	@Test
	public void showsTheJobTitleOfAContactWithNoCompany() {
		String ann = ContactListTest.add("Ann", "Lee", "", "", "5550101", "");
		ConnectionUtils phone = new ConnectionUtils(RuntimeEnvironment.getApplication());
		// The organisation is cleared and then given a job title with a null company, so the
		// screen shows the title alone, with no slash.
		phone.delete_org_information(ann);
		phone.update_org_information(ann, null, "Chief", "Work");
		Intent open = new Intent().putExtra("uid", ann).putExtra("uName", "Ann Lee");
		assertEquals("Chief", text(Robolectric.buildActivity(ContactDetail.class, open).setup().get(), R.id.user_company));
	}
}
