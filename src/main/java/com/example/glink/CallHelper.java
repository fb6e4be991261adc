package com.example.glink;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Watches the phone's calls and messages: each finished call is stored, sent to the server and
 * announced with "com.example.updateCallLog"; with automatic backup on, each new message is backed
 * up and announced with "com.example.updateSMSLog".
 */
@SuppressLint("SimpleDateFormat")
public class CallHelper {

	private static CallHelper mInstance;

	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mCallListener;
	private BroadcastReceiver mOutgoingCallReceiver;
	private ContentObserver mSmsObserver;
	private long mLastSmsId;

	private boolean mRinging;
	private boolean mOffhook;
	private String mNumber = "";
	private long mStartTime;
	private long mOffhookTime;

	private CallHelper(Context ctx) {
		mContext = ctx;
		mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** One helper for the application context. */
	public static synchronized CallHelper getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new CallHelper(app);
		}
		return mInstance;
	}

	public void startCallMonitor() {
		if (mCallListener != null) {
			return;
		}
		mCallListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				callStateChanged(state, incomingNumber);
			}
		};
		mOutgoingCallReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}
		};
		mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		mContext.registerReceiver(mOutgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
	}

	public void stopCallMonitor() {
		if (mCallListener == null) {
			return;
		}
		mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
		mContext.unregisterReceiver(mOutgoingCallReceiver);
		mCallListener = null;
		mOutgoingCallReceiver = null;
	}

	/** Ringing then idle is a missed call, ringing then off-hook a received one, off-hook alone a dialed one. */
	private void callStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			mRinging = true;
			mNumber = incomingNumber;
			mStartTime = System.currentTimeMillis();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			mOffhook = true;
			mOffhookTime = SystemClock.elapsedRealtime();
			if (!mRinging) {
				mStartTime = System.currentTimeMillis();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (mRinging || mOffhook) {
				String type = !mOffhook ? "MISSED" : (mRinging ? "RECEIVED" : "DIALED");
				long duration = mOffhook ? (SystemClock.elapsedRealtime() - mOffhookTime) / 1000 : 0;
				saveCall(type, duration);
			}
			mRinging = false;
			mOffhook = false;
			mNumber = "";
			break;
		}
	}

	private void saveCall(String type, long duration) {
		MakeCallLog call = new MakeCallLog();
		call.setCallId(UUID.randomUUID().toString());
		call.setPersonId(Utils.INSTANCE.getData(mContext, "PID"));
		call.setCallType(type);
		call.setNameOrNumber(Utils.INSTANCE.getContactIDAndName(mContext, mNumber)[1]);
		call.setClientTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mStartTime)));
		call.setCallDuration(duration + "");
		new DatabaseHandler(mContext).addCallInfo(call);
		sendCallToServer(call);
		mContext.sendBroadcast(new Intent("com.example.updateCallLog"));
	}

	private void sendCallToServer(MakeCallLog call) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("a", "call_log"));
		params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
		params.add(new BasicNameValuePair("call_id", call.getCallId()));
		params.add(new BasicNameValuePair("Person_Id", call.getPersonId()));
		params.add(new BasicNameValuePair("call_type", call.getCallType()));
		params.add(new BasicNameValuePair("name_or_number", call.getNameOrNumber()));
		params.add(new BasicNameValuePair("client_time", call.getClientTime()));
		params.add(new BasicNameValuePair("call_duration", call.getCallDuration()));
		params.add(new BasicNameValuePair("apimode", "1"));
		String url = global.AppUrl + URLEncodedUtils.format(params, "utf-8");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("Call Log", "Server response: " + response);
			}

			@Override
			public void onFailure(Throwable error) {
				Log.i("Call Log", "Not sent");
				error.printStackTrace();
			}
		});
	}

	public void startSMSMonitor() {
		if (mSmsObserver != null) {
			return;
		}
		backUpNewMessages(false);
		mSmsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				backUpNewMessages(true);
			}
		};
		mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsObserver);
	}

	public void stopSMSMonitor() {
		if (mSmsObserver == null) {
			return;
		}
		mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
		mSmsObserver = null;
	}

	/**
	 * Takes the messages that arrived since the last look (sms _id above the last one seen); when
	 * asked and with automatic backup on for the person, sends those not backed up already.
	 */
	private void backUpNewMessages(boolean send) {
		String personId = Utils.INSTANCE.getData(mContext, "PID");
		boolean autoEnable = send && Utils.INSTANCE.getData(mContext, "isAutoEnable" + personId).equals("yes");
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { HomeMessageLog.ADDRESS, HomeMessageLog.TYPE, HomeMessageLog.BODY, HomeMessageLog.DATE, HomeMessageLog.READ, "_id" },
				"_id > ?", new String[] { mLastSmsId + "" }, "_id");
		if (cursor == null) {
			return;
		}
		ArrayList<MakeMessageLog> newest = new ArrayList<MakeMessageLog>();
		while (cursor.moveToNext()) {
			mLastSmsId = cursor.getLong(5);
			String number = cursor.getString(0);
			String text = cursor.getString(2);
			if (autoEnable && !new DatabaseHandler(mContext).isMessageAlreadySent(number, text.replaceAll("\n", "_"))) {
				MakeMessageLog item = new MakeMessageLog();
				item.setPerson_Id(personId);
				item.setContact_id(Utils.INSTANCE.getContactIDAndName(mContext, number)[0]);
				item.setName_or_number(number);
				item.setSms_type(cursor.getLong(1) + "");
				item.setSms_text(text);
				item.setSms_status(cursor.getString(4));
				item.setClient_time(cursor.getLong(3) + "");
				item.setClient_time_zone(Calendar.getInstance().getTimeZone().getDisplayName());
				newest.add(item);
			}
		}
		cursor.close();
		if (newest.size() == 0) {
			return;
		}
		new ShareDataWithServer(mContext, "smsBackup", newest, new Response() {
			@Override
			public void onSucces(List<HashMap<String, String>> list) {
				mContext.sendBroadcast(new Intent("com.example.updateSMSLog"));
			}

			@Override
			public void onFailed(String response) {
				Log.i("SMS Log", "Not backed up: " + response);
			}
		}).execute("");
	}
}
