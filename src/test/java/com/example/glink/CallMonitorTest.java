/*
 * Drives the phone's call states through Robolectric and checks what the call detection service
 * stores, sends and broadcasts. Preferences decide whether the call log is on before the service
 * is created and started. The ringing, off-hook and idle sequences, together with advances of the
 * system clock, produce a missed, a received and a dialed call. Each stored call is expected on
 * the server under its call id, with the saved PID. With the log switched off, no call is stored.
 */
package com.example.glink;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallMonitorTest {
	private Application app;
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() throws Exception {
		StartApp.startStandIns();
		app = RuntimeEnvironment.getApplication();
		// Saved as PID, this value is the Person_Id each sent call carries.
		Utils.INSTANCE.saveDate(app, "PID", "41");
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * The preference is committed before the service is created, so the service starts with that
	 * setting already in place.
	 */
	private void startService(boolean callLog) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(SettingsActivity.PREF_ENABLE_CALLLOG, callLog).commit();
		Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
	}

	@Test
	public void missedReceivedAndDialedCallsAreStoredSentAndAnnounced() throws Exception {
		// The count is taken first, so the wait below looks only for the three calls this test
		// sends.
		int heldBefore = StartApp.server.logs.calls.size();
		CallHelper.getInstance(app).stopCallMonitor(); // a stop before any start does nothing
		ContactListTest.add("Dan", "Dial", "", "", "5550103", ""); // a contact's call keeps its name
		startService(true);
		// Ringing followed by idle with no off-hook is stored as MISSED with duration 0.
		phone.setCallState(CALL_STATE_RINGING, "5550101");
		phone.setCallState(CALL_STATE_IDLE);
		// Ringing, then off-hook, 65 seconds, then idle, is stored as RECEIVED with duration 65.
		phone.setCallState(CALL_STATE_RINGING, "5550102");
		phone.setCallState(CALL_STATE_OFFHOOK);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
		phone.setCallState(CALL_STATE_IDLE);
		// Idling the main looper delivers the outgoing-call broadcast before the phone goes
		// off-hook, so this call is stored as DIALED for 3 seconds.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550103"));
		ShadowLooper.idleMainLooper();
		phone.setCallState(CALL_STATE_OFFHOOK);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		phone.setCallState(CALL_STATE_IDLE);

		List<MakeCallLog> calls = new DatabaseHandler(app).getAllLogFromLocalDB();
		assertEquals(3, calls.size());
		// For each call: its type, its name or number, and its duration in seconds. The dialed
		// number belongs to the contact added above, so it is stored as Dan Dial.
		String[][] expected = { { "MISSED", "5550101", "0" }, { "RECEIVED", "5550102", "65" }, { "DIALED", "Dan Dial", "3" } };
		Map<String, Map<String, String>> held = StartApp.server.logs.calls;
		// Sending to the server runs apart from the test thread, so the test polls until the three
		// entries arrive.
		LoginTest.waitFor(() -> held.size() >= heldBefore + 3);
		for (int i = 0; i < 3; i++) {
			MakeCallLog call = calls.get(i);
			assertEquals(expected[i][0], call.getCallType());
			assertEquals(expected[i][1], call.getNameOrNumber());
			assertEquals(expected[i][2], call.getCallDuration());
			// Client time is stored as yyyy-MM-dd HH:mm:ss.
			assertTrue(call.getClientTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			Map<String, String> sent = held.get(call.getCallId());
			assertEquals("41", sent.get("Person_Id"));
			// The four sent fields are joined into one string and compared in a single assertion.
			assertEquals(expected[i][0] + expected[i][1] + expected[i][2] + call.getClientTime(),
					sent.get("call_type") + sent.get("name_or_number") + sent.get("call_duration") + sent.get("client_time"));
		}
		// One com.example.updateCallLog broadcast per stored call.
		assertEquals(3, shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> "com.example.updateCallLog".equals(intent.getAction())).count());
	}

	@Test
	public void withTheCallLogOffNoCallIsKept() {
		// With the call log preference off, a missed call leaves the database empty.
		startService(false);
		phone.setCallState(CALL_STATE_RINGING, "5550104");
		phone.setCallState(CALL_STATE_IDLE);
		assertEquals(0, new DatabaseHandler(app).getCallCount());
	}
}
