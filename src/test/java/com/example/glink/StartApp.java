/*
 * Boots the app under Robolectric and saves an image of its first screen. startStandIns has to run
 * before the activity is built, because it sets global.AppUrl to the local AppServer and registers
 * ContactsProvider and SmsProvider under the "com.android.contacts" and "sms" authorities. launch
 * then takes the launch intent's component, and screenshot draws the window's decor view into a
 * bitmap written under target/screens.
 */
package com.example.glink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import providers.ContactsProvider;
import providers.SmsProvider;

/**
 * The host's part of starting the app: the stand-ins that take the place of the vendor's server
 * and the phone's providers, then the launcher activity as the package manager names it.
 * Run with: mvn -q test -Dtest=StartApp (the picture lands in target/screens/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Shared by every call: null until the first startStandIns, after which the same server and
	 * port are reused.
	 */
	public static AppServer server;

	/** Starts the stand-ins and points the app at them (once per JVM for the server). */
	public static void startStandIns() throws Exception {
		if (server == null) {
			server = new AppServer();
			global.AppUrl = server.start();
		}
		// Providers are registered on every call, outside the null check, so each launch has them
		// and not only the first.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	/** Starts the stand-ins, then the app's launch activity. */
	public static Activity launch() throws Exception {
		startStandIns();
		// If the manifest names no launcher activity, getLaunchIntentForPackage gives null and the
		// next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded from the intent's component, so the test follows whatever activity
		// the manifest names; asSubclass throws ClassCastException if that class is not an
		// Activity.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the views are laid out
		// before screenshot reads their size.
		return Robolectric.buildActivity(start, launch).setup().get();
	}

	/** Saves what an activity shows as a PNG. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height, which is why the
		// activity must be fully set up first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void start() throws Exception {
		screenshot(launch(), "start");
	}
}
