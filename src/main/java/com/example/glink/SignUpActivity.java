/*
 * Sign-up form that requires all four fields to be filled and the passwords to match. It then
 * holds the email and password in static fields, stores a random six-digit activation code and
 * texts that code to the given mobile number before opening the activation dialog.
 */
package com.example.glink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Random;

import garlatra.glink.R;

public class SignUpActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so they outlive this activity and keep the last values entered until the process
	 * ends.
	 */
	public static String username = "";
	public static String password = "";
	private EditText mEmail;
	private EditText mPassword;
	private EditText mConfirm;
	private EditText mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		mEmail = (EditText) findViewById(R.id.txtusername);
		mPassword = (EditText) findViewById(R.id.txtpassword);
		mConfirm = (EditText) findViewById(R.id.txtconfirm);
		mMobile = (EditText) findViewById(R.id.txt_ie_num);
		findViewById(R.id.cmdsignup).setOnClickListener(this);
	}

	public void onClick(View v) {
		String email = mEmail.getText().toString().trim();
		String pass = mPassword.getText().toString().trim();
		String confirm = mConfirm.getText().toString().trim();
		String mobile = mMobile.getText().toString().trim();
		if (email.equals("") || pass.equals("") || confirm.equals("") || mobile.equals("")) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else if (!pass.equals(confirm)) {
			Toast.makeText(this, "Password and confirm password do not match", Toast.LENGTH_LONG).show();
		} else {
			username = email;
			password = pass;
			// nextInt(900000) gives 0 to 899999, so the code always falls between 100000 and
			// 999999 and always has exactly six digits.
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			Utils.INSTANCE.saveDate(this, "RANDNUM", code);
			// The dialog opens only when SendSMS reports success; otherwise the saved code stays
			// stored and nothing more happens.
			if (new ConnectionUtils(this).SendSMS(this, mobile, "Your " + global.AppName + " activation code is " + code)) {
				startActivity(new Intent(this, Signup_Activation_Dialog.class));
			}
		}
	}
}
