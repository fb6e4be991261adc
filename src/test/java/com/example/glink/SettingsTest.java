/*
 * Tests SettingsActivity. The screen shows the stored EMAIL and EXPIREDATE. Each checkbox writes
 * its flag to the default SharedPreferences. The call and SMS log boxes also register or remove an
 * outgoing-call receiver and an SMS content observer, and save "1" or "0" under their status keys.
 * The schedule button saves type, time and date in the forms the time receiver compares, and
 * reopening the screen must show them again.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same default preferences store the activity writes, so the checkbox flags can be
	 * read straight back.
	 */
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void showsTheAccountAndEachBoxSavesItsPreference() {
		Utils.INSTANCE.saveDate(app, "EMAIL", "me@home.example");
		Utils.INSTANCE.saveDate(app, "EXPIREDATE", "01/02/2020");
		SettingsActivity settings = open();
		assertEquals("me@home.example", ((TextView) settings.findViewById(R.id.myemail)).getText().toString());
		assertEquals("01/02/2020", ((TextView) settings.findViewById(R.id.myexpire)).getText().toString());

		settings.findViewById(R.id.show_images).performClick();
		settings.findViewById(R.id.enable_contacts_logs).performClick();
		assertTrue(pref.getBoolean(SettingsActivity.PREF_SHOW_IMAGES, false));
		assertTrue(pref.getBoolean(SettingsActivity.PREF_ENABLE_CONTACT_BACKUP, false));

		// These are the probes used to see whether the call receiver and the SMS observer are
		// registered.
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		Uri sms = Uri.parse("content://sms");
		settings.findViewById(R.id.enable_call_logs).performClick();
		settings.findViewById(R.id.enable_sms_logs).performClick();
		assertTrue(pref.getBoolean(SettingsActivity.PREF_ENABLE_CALLLOG, false));
		assertTrue(pref.getBoolean(SettingsActivity.PREF_ENABLE_SMSLOG, false));
		assertEquals("1", Utils.INSTANCE.getData(app, SettingsActivity.CALL_LOG_STATTUS));
		assertEquals("1", Utils.INSTANCE.getData(app, SettingsActivity.SMS_LOG_STATTUS));
		assertTrue(shadowOf(app).hasReceiverForIntent(call));
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(sms).size());

		// A second click on each box turns it off; the receiver and observer must then be gone and
		// the status keys must read "0".
		settings.findViewById(R.id.enable_call_logs).performClick();
		settings.findViewById(R.id.enable_sms_logs).performClick();
		assertFalse(pref.getBoolean(SettingsActivity.PREF_ENABLE_CALLLOG, true));
		assertEquals("0", Utils.INSTANCE.getData(app, SettingsActivity.CALL_LOG_STATTUS));
		assertEquals("0", Utils.INSTANCE.getData(app, SettingsActivity.SMS_LOG_STATTUS));
		assertFalse(shadowOf(app).hasReceiverForIntent(call));
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(sms).isEmpty());
		// the next opening shows what was saved
		assertTrue(open().<CheckBox>findViewById(R.id.show_images).isChecked());
	}

	@Test
	public void savesTheScheduleInTheFormsTheHomeScreenComparesAndShowsItReopened() {
		SettingsActivity settings = open();
		((Spinner) settings.findViewById(R.id.sync_type)).setSelection(2);
		TimePicker time = settings.findViewById(R.id.synctime);
		time.setCurrentHour(21);
		time.setCurrentMinute(5);
		((DatePicker) settings.findViewById(R.id.showdate)).updateDate(2027, 2, 9);
		settings.findViewById(R.id.btnschedule).performClick();
		assertEquals("Monthly", Utils.INSTANCE.getData(app, "syncType"));
		// 21:05 is saved on a 12-hour clock with zero padding and an AM/PM marker.
		assertEquals("09:05 PM", Utils.INSTANCE.getData(app, "syncTime"));
		assertEquals("09/03/2027", Utils.INSTANCE.getData(app, "syncDate"));

		settings = open();
		assertEquals("Monthly", ((Spinner) settings.findViewById(R.id.sync_type)).getSelectedItem());
		time = settings.findViewById(R.id.synctime);
		DatePicker date = settings.findViewById(R.id.showdate);
		// The getters return unpadded numbers and a zero-based month, so the 09/03/2027 saved
		// earlier reads back as "21:5 9/2/2027".
		assertEquals("21:5 9/2/2027", time.getCurrentHour() + ":" + time.getCurrentMinute() + " "
				+ date.getDayOfMonth() + "/" + date.getMonth() + "/" + date.getYear());
	}
}
