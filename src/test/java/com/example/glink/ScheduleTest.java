/*
 * Tests the time-tick receiver that the home menu registers. itIs shifts the JVM's default time
 * zone so that the current moment reads as the wanted local time. schedule stores syncType,
 * syncTime and syncDate through Utils. tick broadcasts ACTION_TIME_TICK and drains the main
 * looper. held reads back, through two contact_restore calls, what the server keeps for a person.
 * The tests then check the backup toast, the server's contacts, the moved syncDate, and the SMS
 * and refusal of the account check.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** The home menu's time receiver: scheduled contact backups and the account check at 11:55 AM. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The zone in force before the test is kept so restoreZone can put it back; otherwise later
	 * tests would run under a shifted clock.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default time zone so that it is the given time of day there. */
	private void itIs(int hour, int minute) throws Exception {
		// Waits out the last five seconds of a minute, so the minute read next cannot roll over
		// before the tick is handled.
		while (System.currentTimeMillis() % 60000 > 55000) {
			Thread.sleep(100);
		}
		// Minutes since midnight UTC, from 0 to 1439.
		long utc = System.currentTimeMillis() / 60000 % 1440;
		// Takes the wanted local minute minus the UTC minute and folds it into -720..719. With
		// 21:30 (1290) and UTC 10:00 (600), the difference is 690, giving GMT+11:30. With UTC
		// 23:00 (1380), -90 % 1440 stays -90 in Java; then (-90 + 2160) % 1440 - 720 = -90, giving
		// GMT-01:30.
		long offset = ((hour * 60 + minute - utc) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** The clock's tick, which the home menu's receiver hears. */
	private void tick() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
	}

	/** What the server stand-in keeps for a person, asked as a restore of a phone with nothing. */
	private static String held(String personId) {
		// A "Device" call opens a session, and its id is the second "#"-separated field. The
		// "Restore" call with that session then returns the contacts held for personId.
		String session = StartApp.server.contacts.answer("contact_restore", "Device|" + personId + "|APPNAME|x").split("#")[1];
		return StartApp.server.contacts.answer("contact_restore", "Restore|" + personId + "|APPNAME|x|" + session + "|");
	}

	private String date(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.add(field, amount);
		// dd/MM/yyyy is the form syncDate is stored and compared in; for example, 7 days after
		// 28/02/2027 gives 07/03/2027.
		return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
	}

	private void schedule(String type, String date) {
		Utils.INSTANCE.saveDate(app, "syncType", type);
		// All schedules use 09:30 PM, which is why every check first sets the clock to 21:30.
		Utils.INSTANCE.saveDate(app, "syncTime", "09:30 PM");
		Utils.INSTANCE.saveDate(app, "syncDate", date);
	}

	@Test
	public void dailyBacksUpContactsAndWeeklyOrMonthlyMoveTheirDateOn() throws Exception {
		String pid = LoginTest.account("schedule@home.example", "pw");
		StartApp.startStandIns();
		ContactListTest.add("Bob", "Backup", "Initech", "Clerk", "5550102", "bob@initech.example");
		// Contact backup must be switched on in the default preferences, or the daily tick would
		// not back up anything.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(SettingsActivity.PREF_ENABLE_CONTACT_BACKUP, true).commit();
		HomeMenuTest.home(pid);
		itIs(21, 30);
		schedule("Daily", "01/01/2000");
		tick();
		assertEquals("Daily Backup Star", ShadowToast.getTextOfLatestToast());
		LoginTest.waitFor(() -> held(pid).contains("|Bob||Backup|"));
		assertTrue(held(pid), held(pid).contains("|Bob||Backup|"));
		// A daily schedule backs up but leaves syncDate untouched; the old date 01/01/2000 only
		// passes because daily ignores the date.
		assertEquals("01/01/2000", Utils.INSTANCE.getData(app, "syncDate"));

		itIs(21, 30);
		schedule("Weekly", date(Calendar.DATE, 0));
		tick();
		// A weekly schedule that fires on its date moves syncDate on by seven days.
		assertEquals(date(Calendar.DATE, 7), Utils.INSTANCE.getData(app, "syncDate"));
		itIs(21, 30);
		schedule("Monthly", date(Calendar.DATE, 0));
		tick();
		String next = date(Calendar.MONTH, 1);
		// A monthly schedule moves syncDate on by one calendar month.
		assertEquals(next, Utils.INSTANCE.getData(app, "syncDate"));
		// not on its date: it stays
		tick();
		assertEquals(next, Utils.INSTANCE.getData(app, "syncDate"));
	}

	@Test
	public void accountCheckAt1155SendsTheRechargeWhichIsRefused() throws Exception {
		String pid = LoginTest.account("check@home.example", "pw");
		Utils.INSTANCE.saveDate(app, "EMAIL", "check@home.example");
		HomeMenuTest.home(pid);
		itIs(11, 55);
		tick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// At 11:55 AM the tick must send an SMS with this exact address and text.
		assertEquals("8833", sms.getDestinationAddress());
		assertEquals("3G Recharge", sms.getText());
		LoginTest.waitFor(() -> "Payment not confirmed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Payment not confirmed", ShadowToast.getTextOfLatestToast());
		// The server refuses the payment, so EXPIREDATE is never written and reads back as the
		// empty string.
		assertEquals("", Utils.INSTANCE.getData(app, "EXPIREDATE"));
	}
}
