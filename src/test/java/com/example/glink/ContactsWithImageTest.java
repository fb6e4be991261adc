package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsWithImageTest {
	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		return ((Cursor) list.getAdapter().getItem(position)).getString(1);
	}

	@Test
	public void pagesByThirtySearchesByPrefixAndOpensDetail() {
		for (int i = 1; i <= 35; i++) {
			ContactListTest.add(String.format("P%02d", i), "Test", "Acme", "Clerk", "555010" + i, "");
		}
		ContactsWithImage screen = Robolectric.buildActivity(ContactsWithImage.class).setup().get();
		ListView list = screen.findViewById(R.id.tv_listview);
		assertEquals(30, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("P01 Test", name(list, 0));

		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertEquals(35, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("P35 Test", name(list, 34));

		((EditText) screen.findViewById(R.id.txt_contact_search)).setText("P3");
		assertEquals(6, rows(list));
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("P31 Test", open.getStringExtra("uName"));
		assertEquals(String.valueOf(list.getItemIdAtPosition(1)), open.getStringExtra("uid"));
	}
}
