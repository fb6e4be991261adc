package com.example.glink;

import android.app.Activity;

// SKELETON: to be written
public class SettingsActivity extends Activity {
	public static final String PREF_ENABLE_CALLLOG = "enable_call_log";
	public static final String PREF_ENABLE_SMSLOG = "enable_sms_log";
	public static final String PREF_SHOW_IMAGES = "show_images";
	public static final String PREF_ENABLE_CONTACT_BACKUP = "enable_contact_backup";
	public static final String CALL_LOG_STATTUS = "CALL_LOG_STATUS";
	public static final String SMS_LOG_STATTUS = "SMS_LOG_STATUS";
	public static final String CURRENT_USERNAME = "current_username";
	public static final String CURRENT_PASSWORD = "current_password";
}
