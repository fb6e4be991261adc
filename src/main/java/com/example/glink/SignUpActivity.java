package com.example.glink;

import android.app.Activity;

// SKELETON: to be written
public class SignUpActivity extends Activity {
	public static String username = "";
	public static String password = "";
}
