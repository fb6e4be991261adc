/*
 * Checks the PaypalActivity subscription screen. It shows the yearly price, the stored PID and a
 * fixed app id, and its Subscribe button opens the vendor page for that person.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class PaypalTest {

	private String text(PaypalActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSubscriptionAndOpensThePaymentPage() {
		// PID is saved before the activity is built so the screen can show it and put it in the
		// page address.
		Utils.INSTANCE.saveDate(RuntimeEnvironment.getApplication(), "PID", "4711");
		PaypalActivity paypal = Robolectric.buildActivity(PaypalActivity.class).setup().get();
		assertEquals("$11.99/year", text(paypal, R.id.txtprice));
		assertEquals("4711", text(paypal, R.id.txtpersonid));
		assertEquals("1001", text(paypal, R.id.txtappid));
		paypal.findViewById(R.id.Subscribe).performClick();
		Intent page = shadowOf(paypal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// This is the same vendor address the locked screen's continue button opens, with personId
		// taken from PID.
		assertEquals("http://home.vendor.example/?a=userlogin&personId=4711", page.getDataString());
	}
}
