package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;

import garlatra.glink.R;

public class LoginListener extends Thread {
	private Activity mActivity = null;
	private String Username = "";
	private String Password = "";
	private String OrignationPassword = "";
	private String mPersonId = "";
	private ProgressDialog mDialog;

	public LoginListener(Activity activity, String username, String password, ProgressDialog dialog, String callingType) {
		mActivity = activity;
		Username = username;
		OrignationPassword = password;
		mDialog = dialog;
	}

	public void run() {
		ConnectionUtils connectionUtils = new ConnectionUtils(mActivity);
		Password = Base64.encodeToString(OrignationPassword.getBytes(), Base64.DEFAULT);
		showProgress("Please wait", "Login in process..", true);
		String StringReq = "<form>login</form><username>" + Username + "</username>"
				+ "<password>" + Password + "</password>"
				+ "<appid>" + mActivity.getResources().getString(R.string.application_id) + "</appid>";
		String url = global.AppUrl + "RUNTIME=true&n=ok&a=login";
		String Response;
		try {
			Response = connectionUtils.SendRequest(StringReq, url);
		} catch (IOException e) {
			mDialog.dismiss();
			MessageBox("Please check your data services...");
			return;
		}
		if (Response == null || Response.equals("")) {
			mDialog.dismiss();
			MessageBox("Please check your device data services");
			return;
		}
		if (!Response.substring(0, Math.min(7, Response.length())).trim().equals("<Done>")) {
			mDialog.dismiss();
			MessageBox("Unable to Login:" + Response);
			return;
		}
		mPersonId = Response.substring(7, Response.length());
		showProgress("Please wait", "Account authentication", false);
		String MyRequest = "<form>account_info</form><personid>" + mPersonId + "</personid>"
				+ "<appid>" + mActivity.getResources().getString(R.string.application_id) + "</appid>";
		String StrResponse = "";
		try {
			StrResponse = connectionUtils.SendRequest(MyRequest, global.AppUrl + "RUNTIME=true&n=ok&a=account_info");
		} catch (IOException e) {
		}
		if (StrResponse == null || StrResponse.equals("")) {
			mDialog.dismiss();
			MessageBox("Please check your device data services");
			return;
		}
		String[] parts = connectionUtils.split(new StringBuffer(StrResponse), "|");
		String mExpireDate = "";
		try {
			mExpireDate = parts[8];
		} catch (Exception e) {
		}
		boolean expired = true;
		try {
			expired = connectionUtils.IsAccountExpired(mExpireDate.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Utils.INSTANCE.saveDate(mActivity, "PID", mPersonId);
		Utils.INSTANCE.saveDate(mActivity, "EMAIL", Username);
		final Intent in;
		if (expired) {
			Utils.INSTANCE.saveDate(mActivity, "PASSWORD", OrignationPassword);
			Utils.INSTANCE.saveDate(mActivity, "EXPIREDATE", mExpireDate);
			in = new Intent(mActivity, Account_Information.class);
		} else {
			in = new Intent(mActivity, OptionScreen.class);
			in.putExtra("userName", Username);
			in.putExtra("userPassword", OrignationPassword);
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.startActivity(in);
				mDialog.dismiss();
				mActivity.finish();
			}
		});
	}

	public void showProgress(final String title, final String msg, final boolean New) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.setTitle(title);
				mDialog.setMessage(msg);
				if (New) {
					mDialog.show();
				}
			}
		});
	}

	public void MessageBox(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
