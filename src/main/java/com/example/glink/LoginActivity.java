package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import garlatra.glink.R;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mEmail;
	private EditText mPassword;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mEmail = (EditText) findViewById(R.id.txtemail);
		mPassword = (EditText) findViewById(R.id.txtpassword);
		mEmail.setText(Utils.INSTANCE.getData(this, "EMAIL"));
		findViewById(R.id.cmdLogin).setOnClickListener(this);
		findViewById(R.id.cmdSignup).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.cmdSignup) {
			startActivity(new Intent(this, SignUpActivity.class));
		} else if (v.getId() == R.id.cmdLogin) {
			String email = mEmail.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if (email.equals("") || password.equals("")) {
				Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_LONG).show();
				return;
			}
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(false);
			new LoginListener(this, email, password, mDialog, null).start();
		}
	}
}
