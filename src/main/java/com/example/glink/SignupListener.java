/*
 * Runs the signup exchange on a background thread. It Base64-encodes the password and
 * confirmation, then posts an XML-like signup form to the server. If the reply starts with
 * "<Done>", the rest of the reply is taken as the person id and account information is requested.
 * The account reply picks the next screen: Account_Information when the account is expired,
 * OptionScreen otherwise, after saving the id and email through Utils. All UI work from the worker
 * goes through runOnUiThread, and the ProgressDialog passed in is shown, retitled and dismissed
 * here.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;

import garlatra.glink.R;

public class SignupListener extends Thread {
	private Activity mActivity = null;
	private String Username = "";
	private String Password = "";
	private String Confirm = "";
	private String AppId = "";
	private String AppVersion = "";
	private String  mPersonId  = "";
	private String OrignationPassword = ""; // the password as entered, before Base64 encoding
	private ProgressDialog mDialog;
	
	public  SignupListener(Activity activity ,ProgressDialog mdialog,String username,String password,String confirm,String applicationid , String version) {
		mActivity = activity;
		mDialog = mdialog;
		Username = username;
		Password = password;
		Confirm = confirm;
		AppId = applicationid;
		AppVersion = version;
		OrignationPassword = password;
		
		}
		
	public void run() {
		ConnectionUtils connectionUtils = new ConnectionUtils(mActivity);
		try {
			// Password is replaced in place with its Base64 form, which is what the form sends;
			// OrignationPassword keeps the entered text for storage and the OptionScreen extra.
			Password = Base64.encodeToString(Password.getBytes(), Base64.DEFAULT);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Confirm = Base64.encodeToString(Confirm.getBytes(),Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean validation = true;
			if(validation)
			{
				showProgress("Pleasee wait", "Signup in process..", true);
				String AppInfo = "<appid>" + AppId + "</appid><version>" + AppVersion + "</version><localversion>" + AppVersion +"</localversion>";
				String StringReq = "<form>signup</form><username>" + Username + "</username>"
				+ "<password>" + Password + "</password>"
				+ "<confirm>" + Confirm + "</confirm>"
				+ "<ClientID>" + AppId + "</ClientID>"
				+ "<Device>" + connectionUtils.GetDeviceName() + "</Device>" 
				+ "<DeviceID>" + connectionUtils.GetDeviceID() + "</DeviceID>" 
				+ AppInfo 
				+  "<encryption>true</encryption>"
				+ "<type></type>";
				
				String url = global.AppUrl + "RUNTIME=true&n=ok&a=signup";
				String Response ;
				try {
					Response = connectionUtils.SendRequest(StringReq, url);

				} catch (IOException e) {
					
					mDialog.dismiss();
					MessageBox("Please check your data services...");
					return;
				}
			
			if ((Response != null) && !Response.equals(""))
			{
				// Takes at most the first seven characters and trims them. A reply such as
				// "<Done>\n123" therefore matches and yields person id "123" from index 7 onward;
				// any other reply is shown as the signup failure text.
				String ResString = Response.substring(0,Math.min(7, Response.length()));
				if(ResString.trim().equals("<Done>"))
				{
					String PersonId = Response.substring(7, Response.length());
					mPersonId = PersonId;
					showProgress("Please wait", "Account authentication",false);
					String MyRequest  = "<form>account_info</form><personid>"
					 + mPersonId
					  + "</personid>"
					  + "<appid>" +mActivity.getResources().getString(R.string.application_id) + "</appid>";
					
					String myurl = (global.AppUrl + "RUNTIME=true&n=ok&a=account_info");
					
					String StrResponse = "";
					try {
						// A failure here is ignored and leaves StrResponse empty, which leads to
						// the data-services message below.
						StrResponse = connectionUtils.SendRequest(MyRequest, myurl);

					} catch (IOException e) {
						
					}
					
					if (StrResponse != null && !StrResponse.equals(""))
					{
						// The account reply is pipe-separated, and the ninth field (index 8) is
						// read as the expiry date; with fewer fields the exception is swallowed
						// and the date stays empty.
						String[] parts = connectionUtils.split(new StringBuffer(StrResponse.toString()), "|");
						
						String mExpireDate = "";
						try {
							mExpireDate = parts[8];
						} catch (Exception e) {
						}
						try {
							boolean expired = connectionUtils.IsAccountExpired(mExpireDate.toString().trim());
							
							
								if(expired)
								{
									
									
									// Saves the entered password and the id with an empty
									// EXPIREDATE. The return after posting the Runnable stops the
									// worker, so the OptionScreen path below does not also run.
									Utils.INSTANCE.saveDate(mActivity, "PASSWORD", OrignationPassword);
									Utils.INSTANCE.saveDate(mActivity, "EXPIREDATE", "");
									Utils.INSTANCE.saveDate(mActivity, "PID", mPersonId);
									Utils.INSTANCE.saveDate(mActivity, "EMAIL", Username );
									mActivity.runOnUiThread(new Runnable()
						 			{
						 			public void run()
						 				{
						 					Intent in = new Intent(mActivity.getApplicationContext(),Account_Information.class);
											 in.putExtra("userName", Username);
											 in.putExtra("userPassword", Password);
											 mActivity.startActivity(in);
											 mDialog.dismiss();
											 
											 mActivity.finish();
						 				}
						 			});
									return;
								}
							
								
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						mDialog.dismiss();
						mActivity.finish();
						
						// Reached when the account is not expired or IsAccountExpired threw
						// ParseException. OptionScreen receives the trimmed username and the
						// entered, not encoded, password.
						Intent in = new Intent(mActivity , OptionScreen.class);
						in.putExtra("userName", Username.toString().trim());
						in.putExtra("userPassword", OrignationPassword.toString().trim());
						mActivity.startActivity(in);
						Utils.INSTANCE.saveDate(mActivity, "PID", PersonId.toString());
						Utils.INSTANCE.saveDate(mActivity, "EMAIL", Username.toString());
						
					}else
					{
						mDialog.dismiss();
						MessageBox("Please check your device data services");
					}
					
				}else
				{
					mDialog.dismiss();
					MessageBox("Unable to Signup:" + Response.toString());
				}
				
			}else
				{
					mDialog.dismiss();
					MessageBox("Please check your device data services");
				}
			}else
			{
				mDialog.dismiss();
				MessageBox("Signup verfication failed");
				loadActivityDialog();
			}

		
	}
	
	
	
	public void loadActivityDialog()
	{
		mActivity.runOnUiThread(new Runnable()
		{
		public void run()
			{
				Intent in = new Intent(mActivity, Signup_Activation_Dialog.class);
				 mActivity.startActivity(in);
				 
			}
	});
	}

	/**
	 * With New true the dialog is shown; with false only its title and message change. Both paths
	 * post to the UI thread because this is called from run().
	 */
	public void showProgress(final String title, final String msg, boolean New) {

		try {
			if (New) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mDialog.setTitle(title);
						mDialog.setMessage(msg);
						mDialog.show();
					}
				});
			} else {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {

						mDialog.setTitle(title);
						mDialog.setMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			Log.i("Dialog Exception Dialog Exception","Dialog Exception Dialog Exception");
			mDialog.dismiss();
		}
	}
	
	
	/**
	 * A Toast has to be made on the UI thread, so the message is posted there; it is final so the
	 * Runnable can read it.
	 */
	public void MessageBox(final String message)
	{
		mActivity.runOnUiThread(new Runnable()
		{
		public void run()
			{
				
			    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show(); 
			}
		});
}
}
