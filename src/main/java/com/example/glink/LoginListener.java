package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;

// SKELETON: to be written
public class LoginListener extends Thread {
	public LoginListener(Activity activity, String username, String password, ProgressDialog dialog, String callingType) { throw new UnsupportedOperationException("TODO"); }
}
