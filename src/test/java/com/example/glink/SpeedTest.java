/*
 * Tests the Speed screen. Once open, it shows the bytes received and sent since it was opened,
 * taken from TrafficStats. If no figures exist, it shows an alert. It stops updating once
 * destroyed. The first test also points AppUrl at a local HttpServer so it can check the query the
 * speed test sends.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

	@Test
	public void showsTrafficSinceOpenedAndSendsTheSpeedTest() throws Exception {
		// records the query the speed test sends to the app's server
		BlockingQueue<String> queries = new ArrayBlockingQueue<String>(4);
		// Port 0 lets the system pick a free port, which is read back when AppUrl is built.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// The query is queued only after the empty 200 reply is closed, so the app is never
			// held waiting on the test.
			queries.add(exchange.getRequestURI().getQuery());
		});
		recorder.start();
		String appUrl = global.AppUrl;
		// The trailing "?" matters because the app appends its query straight after AppUrl.
		global.AppUrl = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/?";
		try {
			Utils.INSTANCE.saveDate(RuntimeEnvironment.getApplication(), "PID", "4711");
			ShadowTrafficStats.setTotalRxBytes(1000);
			ShadowTrafficStats.setTotalTxBytes(400);
			// The counters read while the screen is created become its baseline: 1000 received and
			// 400 sent.
			Speed speed = Robolectric.buildActivity(Speed.class).setup().get();
			ShadowTrafficStats.setTotalRxBytes(1500);
			ShadowTrafficStats.setTotalTxBytes(600);
			// Idling a second lets the screen's delayed update run against the new totals.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// The screen shows the difference from its baseline, 1500 - 1000 = 500 received and
			// 600 - 400 = 200 sent.
			assertEquals("500", ((TextView) speed.findViewById(R.id.RX)).getText().toString());
			assertEquals("200", ((TextView) speed.findViewById(R.id.TX)).getText().toString());
			// The request is sent on another thread, so the test blocks for up to ten seconds for
			// it.
			String query = queries.poll(10, TimeUnit.SECONDS);
			assertNotNull(query);
			assertTrue(query, query.contains("Person_Id=4711") && query.contains("Payment_Status="));
		} finally {
			global.AppUrl = appUrl;
			recorder.stop(0);
		}
	}

	@Test
	public void saysWhenTheDeviceHasNoTrafficFigures() {
		// A total of -1 on both counters is the case where the device has no traffic figures.
		ShadowTrafficStats.setTotalRxBytes(-1);
		ShadowTrafficStats.setTotalTxBytes(-1);
		Robolectric.buildActivity(Speed.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your device does not support traffic stat monitoring.", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void stopsCountingWhenClosed() throws Exception {
		StartApp.startStandIns();
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(400);
		// The activity is destroyed straight after setup, so any update still queued must not run.
		Speed speed = Robolectric.buildActivity(Speed.class).setup().destroy().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The RX field must stay empty after a second of looper time, which shows no update ran
		// after destroy.
		assertEquals("", ((TextView) speed.findViewById(R.id.RX)).getText().toString());
	}
}
