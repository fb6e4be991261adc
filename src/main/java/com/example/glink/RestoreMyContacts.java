package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

// SKELETON: to be written
public class RestoreMyContacts extends Thread {
	public RestoreMyContacts(String personId, Context context, Activity activity, ProgressDialog dialog) { throw new UnsupportedOperationException("TODO"); }
}
