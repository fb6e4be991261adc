package com.example.glink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own records: the error log, the calls, and the messages already backed up.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String TABLE_ERRORS = "errors";
	private static final String TABLE_CALLS = "calls";
	private static final String TABLE_MESSAGES = "messages";

	public DatabaseHandler(Context context) {
		super(context, "glink", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createErrorTable(db);
		db.execSQL("CREATE TABLE " + TABLE_CALLS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, call_id TEXT, person_id TEXT, call_type TEXT, name_or_number TEXT, client_time TEXT, call_duration TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id TEXT, contact_id TEXT, name_or_number TEXT, sms_type TEXT, sms_text TEXT, sms_status TEXT, client_time TEXT, client_time_zone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERRORS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
		onCreate(db);
	}

	private void createErrorTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERRORS);
		db.execSQL("CREATE TABLE " + TABLE_ERRORS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, detail TEXT, type TEXT, error_in TEXT)");
	}

	/** Starts the error log afresh, once it has been sent. */
	public void createErrorTable() {
		SQLiteDatabase db = getWritableDatabase();
		createErrorTable(db);
		db.close();
	}

	public void addErrorInfo(String msg, String detail, String type, String where) {
		ContentValues values = new ContentValues();
		values.put("message", msg);
		values.put("detail", detail);
		values.put("type", type);
		values.put("error_in", where);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_ERRORS, null, values);
		db.close();
	}

	/** Every logged error, one a line: type, where, message, detail. */
	public String GetErrorLog() {
		StringBuilder log = new StringBuilder();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_ERRORS, new String[] { "type", "error_in", "message", "detail" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			log.append(cursor.getString(0)).append(" | ").append(cursor.getString(1)).append(" | ")
					.append(cursor.getString(2)).append(" | ").append(cursor.getString(3)).append("\n");
		}
		cursor.close();
		db.close();
		return log.toString();
	}

	public void addCallInfo(MakeCallLog call) {
		ContentValues values = new ContentValues();
		values.put("call_id", call.getCallId());
		values.put("person_id", call.getPersonId());
		values.put("call_type", call.getCallType());
		values.put("name_or_number", call.getNameOrNumber());
		values.put("client_time", call.getClientTime());
		values.put("call_duration", call.getCallDuration());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_CALLS, null, values);
		db.close();
	}

	/** All stored calls, oldest first. */
	public List<MakeCallLog> getAllLogFromLocalDB() {
		List<MakeCallLog> calls = new ArrayList<MakeCallLog>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_CALLS, new String[] { "call_id", "person_id", "call_type", "name_or_number", "client_time", "call_duration" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			MakeCallLog call = new MakeCallLog();
			call.setCallId(cursor.getString(0));
			call.setPersonId(cursor.getString(1));
			call.setCallType(cursor.getString(2));
			call.setNameOrNumber(cursor.getString(3));
			call.setClientTime(cursor.getString(4));
			call.setCallDuration(cursor.getString(5));
			calls.add(call);
		}
		cursor.close();
		db.close();
		return calls;
	}

	/** The id of the call whose time, as HomeCallLog shows it (DD/MM/YYYY time), is given; "" when none. */
	public String getCallId(String time) {
		String[] separated = time.split(" ");
		String[] date = separated[0].split("/");
		String clientTime = date[2] + "-" + date[1] + "-" + date[0] + " " + separated[1];
		String callId = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_CALLS, new String[] { "call_id" }, "client_time = ?", new String[] { clientTime }, null, null, null);
		if (cursor.moveToFirst()) {
			callId = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return callId;
	}

	public boolean deleteCallInfo(String callId) {
		SQLiteDatabase db = getWritableDatabase();
		int deleted = db.delete(TABLE_CALLS, "call_id = ?", new String[] { callId });
		db.close();
		return deleted > 0;
	}

	public int getCallCount() {
		SQLiteDatabase db = getReadableDatabase();
		int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_CALLS);
		db.close();
		return count;
	}

	/** Stores a backed-up message, its newlines as "_". */
	public void addMessageInfo(MakeMessageLog message) {
		ContentValues values = new ContentValues();
		values.put("person_id", message.getPerson_Id());
		values.put("contact_id", message.getContact_id());
		values.put("name_or_number", message.getName_or_number());
		values.put("sms_type", message.getSms_type());
		values.put("sms_text", message.getSms_text().replaceAll("\n", "_"));
		values.put("sms_status", message.getSms_status());
		values.put("client_time", message.getClient_time());
		values.put("client_time_zone", message.getClient_time_zone());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_MESSAGES, null, values);
		db.close();
	}

	public int getSMSCount() {
		SQLiteDatabase db = getReadableDatabase();
		int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES);
		db.close();
		return count;
	}

	/** Whether a message of that number and text (newlines as "_") is backed up already. */
	public boolean isMessageAlreadySent(String number, String text) {
		SQLiteDatabase db = getReadableDatabase();
		long count = DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES, "name_or_number = ? AND sms_text = ?", new String[] { number, text });
		db.close();
		return count > 0;
	}

	/** All backed-up messages, oldest first, their newlines as "_". */
	public ArrayList<MakeMessageLog> getAllMessageLogFromLocalDB() {
		ArrayList<MakeMessageLog> messages = new ArrayList<MakeMessageLog>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_MESSAGES, new String[] { "person_id", "contact_id", "name_or_number", "sms_type", "sms_text", "sms_status", "client_time", "client_time_zone" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			MakeMessageLog message = new MakeMessageLog();
			message.setPerson_Id(cursor.getString(0));
			message.setContact_id(cursor.getString(1));
			message.setName_or_number(cursor.getString(2));
			message.setSms_type(cursor.getString(3));
			message.setSms_text(cursor.getString(4));
			message.setSms_status(cursor.getString(5));
			message.setClient_time(cursor.getString(6));
			message.setClient_time_zone(cursor.getString(7));
			messages.add(message);
		}
		cursor.close();
		db.close();
		return messages;
	}
}
