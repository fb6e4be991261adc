package com.example.glink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written
public class DatabaseHandler extends SQLiteOpenHelper {
	public DatabaseHandler(Context context) { super(context, "glink", null, 1); }
	@Override public void onCreate(SQLiteDatabase db) { throw new UnsupportedOperationException("TODO"); }
	@Override public void onUpgrade(SQLiteDatabase db, int o, int n) { throw new UnsupportedOperationException("TODO"); }
	public void addErrorInfo(String msg, String detail, String type, String where) { throw new UnsupportedOperationException("TODO"); }
	public String GetErrorLog() { throw new UnsupportedOperationException("TODO"); }
	public void createErrorTable() { throw new UnsupportedOperationException("TODO"); }
	public List<MakeCallLog> getAllLogFromLocalDB() { throw new UnsupportedOperationException("TODO"); }
	public String getCallId(String time) { throw new UnsupportedOperationException("TODO"); }
	public boolean deleteCallInfo(String callId) { throw new UnsupportedOperationException("TODO"); }
	public int getCallCount() { throw new UnsupportedOperationException("TODO"); }
	public int getSMSCount() { throw new UnsupportedOperationException("TODO"); }
	public boolean isMessageAlreadySent(String number, String text) { throw new UnsupportedOperationException("TODO"); }
	public ArrayList<MakeMessageLog> getAllMessageLogFromLocalDB() { throw new UnsupportedOperationException("TODO"); }
}
