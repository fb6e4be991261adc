/*
 * Settings screen that mirrors four check boxes into the default shared preferences and shows the
 * stored email, expiry date and backup schedule. Toggling call or SMS logging also writes a "1" or
 * "0" status through Utils and restarts the matching CallHelper monitor. The schedule button saves
 * the chosen type, time and date as text in the Utils store, and onCreate reads them back into the
 * pickers.
 */
package com.example.glink;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import garlatra.glink.R;

public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Keys in the default shared preferences; the two status keys name values kept in the separate
	 * Utils store instead.
	 */
	public static final String PREF_ENABLE_CALLLOG = "enable_call_log";
	public static final String PREF_ENABLE_SMSLOG = "enable_sms_log";
	public static final String PREF_SHOW_IMAGES = "show_images";
	public static final String PREF_ENABLE_CONTACT_BACKUP = "enable_contact_backup";
	public static final String CALL_LOG_STATTUS = "CALL_LOG_STATUS";
	public static final String SMS_LOG_STATTUS = "SMS_LOG_STATUS";
	public static final String CURRENT_USERNAME = "current_username";
	public static final String CURRENT_PASSWORD = "current_password";

	private SharedPreferences mPref;
	private CheckBox mShowImages;
	private CheckBox mCallLogs;
	private CheckBox mSmsLogs;
	private CheckBox mContactBackup;
	private Spinner mSyncType;
	private TimePicker mSyncTime;
	private DatePicker mSyncDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		TextView myemail = (TextView) findViewById(R.id.myemail);
		myemail.setText(Utils.INSTANCE.getData(this, "EMAIL"));
		TextView myexpire = (TextView) findViewById(R.id.myexpire);
		myexpire.setText(Utils.INSTANCE.getData(this, "EXPIREDATE"));

		mShowImages = checkBox(R.id.show_images, PREF_SHOW_IMAGES);
		mCallLogs = checkBox(R.id.enable_call_logs, PREF_ENABLE_CALLLOG);
		mSmsLogs = checkBox(R.id.enable_sms_logs, PREF_ENABLE_SMSLOG);
		mContactBackup = checkBox(R.id.enable_contacts_logs, PREF_ENABLE_CONTACT_BACKUP);

		mSyncType = (Spinner) findViewById(R.id.sync_type);
		mSyncTime = (TimePicker) findViewById(R.id.synctime);
		mSyncDate = (DatePicker) findViewById(R.id.showdate);
		String syncType = Utils.INSTANCE.getData(this, "syncType");
		// An empty type means no schedule was ever saved, so the pickers keep their defaults.
		if (!syncType.equals("")) {
			mSyncType.setSelection(Arrays.asList(getResources().getStringArray(R.array.sync_types)).indexOf(syncType));
			Calendar cal = Calendar.getInstance();
			try {
				// Date and time are joined and parsed with the same patterns onClick writes them
				// in; for example, a stored 02:30 PM parses to HOUR_OF_DAY 14 for the 24-hour
				// picker, and text that does not parse leaves the pickers unchanged.
				cal.setTime(new SimpleDateFormat("dd/MM/yyyy hh:mm aa").parse(Utils.INSTANCE.getData(this, "syncDate") + " " + Utils.INSTANCE.getData(this, "syncTime")));
				mSyncTime.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				mSyncTime.setCurrentMinute(cal.get(Calendar.MINUTE));
				mSyncDate.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
			}
		}
		Button btnschedule = (Button) findViewById(R.id.btnschedule);
		btnschedule.setOnClickListener(this);
	}

	/**
	 * Sets the box from its stored preference, unchecked by default, before attaching the
	 * listener, so this initial setChecked does not fire onCheckedChanged and rewrite the
	 * preference.
	 */
	private CheckBox checkBox(int id, String key) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(mPref.getBoolean(key, false));
		box.setOnCheckedChangeListener(this);
		return box;
	}

	/**
	 * One listener serves all four boxes; it tells them apart by identity and commits the editor
	 * once at the end.
	 */
	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		SharedPreferences.Editor prefeditor = mPref.edit();
		if (box == mShowImages) {
			prefeditor.putBoolean(PREF_SHOW_IMAGES, isChecked);
			// This flag is kept in both stores: as a boolean in the default preferences and as
			// "yes" or "no" in the Utils store.
			Utils.INSTANCE.saveDate(this, "IS_SHOW_IMAGE", isChecked ? "yes" : "no");
		} else if (box == mContactBackup) {
			prefeditor.putBoolean(PREF_ENABLE_CONTACT_BACKUP, isChecked);
		} else if (box == mCallLogs) {
			prefeditor.putBoolean(PREF_ENABLE_CALLLOG, isChecked);
			Utils.INSTANCE.saveDate(this, CALL_LOG_STATTUS, isChecked ? "1" : "0");
			CallHelper helper = CallHelper.getInstance(getApplicationContext());
			// The monitor is always stopped first and restarted only when the box is checked, so
			// each toggle begins from a stopped monitor.
			helper.stopCallMonitor();
			if (isChecked) helper.startCallMonitor();
		} else if (box == mSmsLogs) {
			prefeditor.putBoolean(PREF_ENABLE_SMSLOG, isChecked);
			Utils.INSTANCE.saveDate(this, SMS_LOG_STATTUS, isChecked ? "1" : "0");
			CallHelper helper = CallHelper.getInstance(getApplicationContext());
			helper.stopSMSMonitor();
			if (isChecked) helper.startSMSMonitor();
		}
		prefeditor.commit();
	}

	// The schedule in the forms OptionScreen's time receiver compares: "hh:mm aa" and "dd/MM/yyyy".
	public void onClick(View v) {
		if (v.getId() == R.id.btnschedule) {
			Calendar cal = Calendar.getInstance();
			// set goes only down to minutes, so the seconds stay those of the current time; the
			// saved strings drop them anyway.
			cal.set(mSyncDate.getYear(), mSyncDate.getMonth(), mSyncDate.getDayOfMonth(),
					mSyncTime.getCurrentHour(), mSyncTime.getCurrentMinute());
			String syncType = mSyncType.getSelectedItem().toString();
			Utils.INSTANCE.saveDate(this, "syncType", syncType);
			Utils.INSTANCE.saveDate(this, "syncTime", new SimpleDateFormat("hh:mm aa").format(cal.getTime()));
			Utils.INSTANCE.saveDate(this, "syncDate", new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
			Toast.makeText(this, syncType + " backup scheduled", Toast.LENGTH_SHORT).show();
		}
	}
}
