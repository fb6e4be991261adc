/*
 * Checks the plain contact list (ContactList) and its adapter against a contacts provider that
 * records every cursor it returns. The helpers here are shared with the other contact tests: add
 * writes a contact in the 21-field format that ConnectionUtils.ContactAdd reads, addPhoto stores a
 * small PNG, and countCursors together with openCursors let a test prove that every cursor was
 * closed. The tests cover sorting, prefix search, opening the detail screen, images left unchanged
 * by a search when images are off, and how a ContactStock is bound to a row.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import garlatra.glink.R;
import providers.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListTest {
	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
	}

	/** The contacts stand-in, keeping the cursors it hands out so that a test sees them closed. */
	public static class Counted extends ContactsProvider {
		/**
		 * Static and synchronized, because loads may query from threads other than the test
		 * thread.
		 */
		static final List<Cursor> handed = Collections.synchronizedList(new ArrayList<Cursor>());

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The real query result is recorded and returned unchanged, so later checks can ask
			// whether the screen closed it.
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			handed.add(cursor);
			return cursor;
		}
	}

	/** Puts an empty counting contacts stand-in in place. */
	static void countCursors() {
		// Registers the counting provider for the contacts authority; the cursors from earlier
		// tests are then dropped, so only this test's cursors are counted.
		Robolectric.setupContentProvider(Counted.class, "com.android.contacts");
		Counted.handed.clear();
	}

	static long openCursors() {
		// A synchronized list must be locked by hand while it is streamed; without the lock, a
		// concurrent add could throw.
		synchronized (Counted.handed) {
			return Counted.handed.stream().filter(c -> !c.isClosed()).count();
		}
	}

	/** Puts a contact on the phone as the restore does (ContactAdd's 21 fields); returns its id. */
	static String add(String first, String last, String company, String job, String phone, String email) {
		// Unused fields stay empty strings, not null, so joining them gives empty fields between
		// the bars.
		String[] f = new String[21];
		Arrays.fill(f, "");
		f[2] = first;
		f[4] = last;
		f[14] = email;
		// Field 15 holds the phone number with its type after an @; field 16 is a web address
		// built from the first name.
		f[15] = phone + "@Mobile";
		f[16] = "www." + first + ".example";
		f[18] = company;
		f[19] = job;
		f[20] = "note of " + first;
		// ContactAdd answers with a comma-separated string, and the new contact's id is its second
		// field.
		return new ConnectionUtils(RuntimeEnvironment.getApplication()).ContactAdd(String.join("|", f), "", "", false).split(",")[1];
	}

	/** Gives a contact a small red photo, as the restore's update_photo does. */
	static void addPhoto(String id) {
		// A 4×4 red bitmap is compressed to PNG and passed as Base64, the form update_photo takes.
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		new ConnectionUtils(RuntimeEnvironment.getApplication()).update_photo(id, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
	}

	private static String image(ListView list, int position) {
		// Rows are maps; contact_image holds a string, so two images can be compared with equals.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("contact_image");
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("contact_name"));
		}
		return names;
	}

	@Test
	public void browsesNamesInOrderNarrowsByPrefixAndOpensDetail() {
		// Counting starts before any contact is written or read.
		countCursors();
		add("Brian", "Lee", "", "", "5550103", "");
		String bob = add("Bob", "Ray", "", "", "5550102", "");
		add("Anna", "Kay", "", "", "5550101", "");
		ContactList screen = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView list = screen.findViewById(R.id.all_contact);
		// The names come out sorted, whatever order the contacts were added in.
		assertEquals(Arrays.asList("Anna Kay", "Bob Ray", "Brian Lee"), names(list));

		((EditText) screen.findViewById(R.id.searchContacts)).setText("Bo");
		// The filter matches on the start of the name: Bo keeps Bob Ray and drops Brian Lee.
		assertEquals(Arrays.asList("Bob Ray"), names(list));
		// Every cursor opened by the load and by the search has been closed.
		assertEquals(0, openCursors());

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactDetail.class.getName(), open.getComponent().getClassName());
		// The detail screen receives the id that add returned, along with the display name.
		assertEquals(bob, open.getStringExtra("uid"));
		assertEquals("Bob Ray", open.getStringExtra("uName"));
	}

	@Test
	public void withImagesOffASearchShowsTheImageOfTheFirstLoad() {
		// The photo is there before the screen loads, so the first load can show it.
		addPhoto(add("Ann", "Lee", "", "", "5550101", ""));
		ContactList screen = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView list = screen.findViewById(R.id.all_contact);
		String first = image(list, 0);
		((EditText) screen.findViewById(R.id.searchContacts)).setText("An");
		// With images off, the search row keeps the same image string the first load gave it.
		assertEquals(first, image(list, 0));
	}

	@Test
	public void adapterBindsAContactStockIntoItsRow() {
		ContactList screen = Robolectric.buildActivity(ContactList.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The adapter is built by hand to check binding alone: name, company, id text and photo.
		ContactListAdapter adapter = new ContactListAdapter(screen, Arrays.asList(new ContactStock("Ann Lee", photo, "Acme", "7")));
		View row = adapter.getView(0, null, new ListView(screen));
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("Acme", ((TextView) row.findViewById(R.id.contact_company)).getText().toString());
		assertEquals("7", ((TextView) row.findViewById(R.id.contact_id)).getText().toString());
		// assertSame shows the view holds the very bitmap from the ContactStock, not a copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
	}
}
