/*
 * Checks the paged contact list with images (ContactsWithImage), whose loads run as AsyncTasks.
 * The executor is paused, so each load waits until loaded runs it and then delivers its result on
 * the main looper; this lets the test see the progress dialog before a load and the list after it.
 * The test covers pages of 30 with a load-more footer, opening a row and reloading on the result,
 * prefix search, and that no cursor is left open.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsWithImageTest {
	/**
	 * AsyncTasks queue here and run only when runAll is called, so the test decides when each load
	 * ends.
	 */
	private final PausedExecutorService mBackground = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
		ContactListTest.countCursors();
		// Set before the activity is built, so the first load is already queued here.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
	}

	/** Runs the loads waiting in the background, then lets their results reach the list. */
	private void loaded() {
		// Background work runs first and the main looper second, because the results are posted to
		// the main thread.
		mBackground.runAll();
		ShadowLooper.idleMainLooper();
	}

	private static int rows(ListView list) {
		// The footer, when present, is counted by the adapter but is not a contact.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		// Items are cursors, and column 1 holds the display name.
		return ((Cursor) list.getAdapter().getItem(position)).getString(1);
	}

	@Test
	public void pagesByThirtySearchesByPrefixAndOpensDetail() {
		// Thirty-five contacts P01 to P35, five more than one page.
		for (int i = 1; i <= 35; i++) {
			ContactListTest.add(String.format("P%02d", i), "Test", "Acme", "Clerk", "555010" + i, "");
		}
		ContactsWithImage screen = Robolectric.buildActivity(ContactsWithImage.class).setup().get();
		ListView list = screen.findViewById(R.id.tv_listview);
		// A progress dialog shows while the first load waits in the paused executor, and closes
		// once the load is done.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		loaded();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// One page is 30 rows, with a single footer to load the rest.
		assertEquals(30, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("P01 Test", name(list, 0));

		ListAdapter adapter = list.getAdapter();
		// The last adapter view is the footer, and clicking it loads the remaining 5.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		loaded();
		assertEquals(35, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("P35 Test", name(list, 34));

		// Position 31 is P32, since rows start at P01 at position 0; its item id is sent as uid.
		list.performItemClick(null, 31, list.getItemIdAtPosition(31));
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("P32 Test", open.getStringExtra("uName"));
		assertEquals(String.valueOf(list.getItemIdAtPosition(31)), open.getStringExtra("uid"));
		// A result of OK reloads the list from its first page, so only 30 rows remain.
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
		loaded();
		assertEquals(30, rows(list));
		assertEquals("P01 Test", name(list, 0));

		EditText search = screen.findViewById(R.id.txt_contact_search);
		// P matches all 35 contacts, so the search is paged and keeps the footer.
		search.setText("P");
		loaded();
		assertEquals(1, list.getFooterViewsCount());
		// P3 matches only P30 to P35, six rows, which fit on one page with no footer.
		search.setText("P3");
		loaded();
		assertEquals(6, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(0, ContactListTest.openCursors());
	}
}
