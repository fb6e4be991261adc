/*
 * Checks the call log screen against calls written straight into the local database. The test
 * starts the app's servers, stores three calls, and marks only one of them as held by the server.
 * It then checks the order, date format and duration format of the rows, and that a delete removes
 * a call locally only when the server drops it. A second test covers the layout shown when there
 * are no calls. The delete helper drives the screen's context menu and then blocks until the
 * dialog the delete shows has closed.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	private Application app;
	private DatabaseHandler db;

	@Before
	public void setUp() throws Exception {
		// Started before each test so the screens and the database calls have servers to talk to.
		StartApp.startStandIns();
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHandler(app);
	}

	/**
	 * Writes a call directly into the database, bypassing call detection, so the test controls the
	 * id, the time and the duration.
	 */
	private void addCall(String id, String type, String number, String time, String duration) {
		MakeCallLog call = new MakeCallLog();
		call.setCallId(id);
		call.setCallType(type);
		call.setNameOrNumber(number);
		call.setClientTime(time);
		call.setCallDuration(duration);
		db.addCallInfo(call);
	}

	/**
	 * The menu item is built with menu info that points at the given row, as a long press on that
	 * row would.
	 */
	private void delete(HomeCallLog screen, final int position) throws Exception {
		screen.onContextItemSelected(new RoboMenuItem(R.id.menu_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		// Taken after the selection, so the wait ends only when a later dialog has shown and
		// closed, not on one that was already there.
		Dialog before = ShadowDialog.getLatestDialog();
		LoginTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	@SuppressWarnings("unchecked")
	private String row(ListView list, int position) {
		// Rows are maps keyed by nameOrNum, timeOfCall and callDuration; the three values are
		// joined with spaces so a whole row can be compared in one assertion.
		Map<String, String> row = (Map<String, String>) list.getItemAtPosition(position);
		return row.get("nameOrNum") + " " + row.get("timeOfCall") + " " + row.get("callDuration");
	}

	@Test
	public void showsCallsNewestFirstAndDeletesOnlyWhatTheServerDrops() throws Exception {
		// A unique id, so the server's record cannot match an id that an earlier run left there.
		String held = "call-" + System.nanoTime();
		addCall("call-missed", "MISSED", "5550201", "2024-03-05 09:15:00", "0");
		addCall(held, "RECEIVED", "5550202", "2024-03-06 18:02:07", "3725");
		addCall("call-unknown", "DIALED", "5550203", "2024-03-07 07:30:59", "59");
		// Only this call is held by the server, so only its delete will go through.
		StartApp.server.logs.addCall(Collections.singletonMap("call_id", held));

		HomeCallLog screen = Robolectric.buildActivity(HomeCallLog.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.callLogListView);
		// Rows come newest first, with dates shown as dd/MM/yyyy and durations as hh:mm:ss; for
		// example 3725 seconds becomes 01:02:05 (3600 + 120 + 5).
		assertEquals("5550203 07/03/2024 07:30:59 00:00:59", row(list, 0));
		assertEquals("5550202 06/03/2024 18:02:07 01:02:05", row(list, 1));
		assertEquals("5550201 05/03/2024 09:15:00 00:00:00", row(list, 2));
		// The row view is built as well, to check that the shown time uses the same format as the
		// data.
		View shown = list.getAdapter().getView(1, null, list);
		assertEquals("06/03/2024 18:02:07", ((TextView) shown.findViewById(R.id.callTime)).getText().toString());

		// Row 0 is call-unknown, which the server does not hold, so both the list and the database
		// keep all three calls.
		delete(screen, 0);
		assertEquals(3, list.getCount());
		assertEquals(3, db.getCallCount());

		// Row 1 is the held call; it is removed from the list, from the database and from the
		// server's records.
		delete(screen, 1);
		assertEquals(2, list.getCount());
		assertEquals("5550201 05/03/2024 09:15:00 00:00:00", row(list, 1));
		// Looks up the call by its displayed time; an empty string means no call with that time is
		// left.
		assertEquals("", db.getCallId("06/03/2024 18:02:07"));
		assertFalse(StartApp.server.logs.calls.containsKey(held));
	}

	@Test
	public void withNoCallsShowsTheEmptyLayout() {
		HomeCallLog screen = Robolectric.buildActivity(HomeCallLog.class).setup().get();
		// With an empty log the list view is not in the layout at all, and the content shows a
		// text instead.
		assertNull(screen.findViewById(R.id.callLogListView));
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		assertEquals("No calls in the log", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
