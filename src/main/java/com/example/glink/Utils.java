/*
 * A single enum instance wraps one private shared-preferences file for string values, committing
 * each write at once. It adds two device look-ups: whether CallDetectService is running, and which
 * contact holds a phone number.
 */
package com.example.glink;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Small stored values (the person id, email, flags) and look-ups that several screens share.
 */
public enum Utils {
	INSTANCE;

	private static final String PREFS_NAME = "HomeContactBook";

	private SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void saveDate(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	// Returns "" when nothing is stored under the key.
	public String getData(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public void removeData(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}

	public boolean isMyServiceRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service for one whose class name is CallDetectService;
		// getRunningServices is deprecated on newer Android versions, where it may list only the
		// caller's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CallDetectService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The contact id and display name of the contact that holds the number; "" and the number
	 * itself when no contact holds it.
	 */
	public String[] getContactIDAndName(Context ctx, String number) {
		String[] result = new String[] { "", number };
		// The number must match the stored number exactly, so a differently formatted number finds
		// no contact; when several rows match, the first one wins.
		Cursor cursor = ctx.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME }, Phone.NUMBER + " = ?",
				new String[] { number }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result[0] = cursor.getString(0);
				result[1] = cursor.getString(1);
			}
			cursor.close();
		}
		return result;
	}
}
