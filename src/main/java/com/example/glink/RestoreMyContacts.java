/*
 * Restores contacts on a background thread through a loop of requests to the contact_restore
 * action, where the code at the start of each reply chooses the next request body: 200 sends the
 * device details, 201 asks for changes with the session id and contact revision, 400 or 401 ends
 * the loop, and any other reply is imported as contacts and reported back. Progress is posted to
 * the dialog on the UI thread, and the dialog is dismissed when the loop ends.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class RestoreMyContacts extends Thread {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Activity mActivityInstance;
	private String mAppToken="Apptoken|123456";
	private boolean mThreadDone=false;
	private String mPersonId="";
	public RestoreMyContacts(String personId, Context context,
			Activity myActivity, ProgressDialog dialog) {
		this.mContext = context;
		this.mPersonId = personId;
		this.mActivityInstance = myActivity;
		this.mProgressDialog = dialog;
	}

	public void run() {
		 String result = "";
		 String url="";
		 String sessionid="";
		 // The first request carries the fixed application token; each later pass sends the body
		 // the previous reply chose.
		 String counter =  mAppToken;

		 ConnectionUtils connection = new ConnectionUtils(mContext);
		 String did=connection.GetDeviceID();
		 String dname =connection.GetDeviceName();
		 String devicenumber = "<did>"+did+"</did><dname>"+dname+"</dname>";
		 String device_para= mPersonId+"|APPNAME|"+devicenumber;
		 ShowProgress("Home Contact Book", "Preparing device restore" ,true);
		 while(!mThreadDone){

			 url=global.AppUrl+"RUNTIME=true&n=ok&a=contact_restore";
			 result = "";
			 try {
					result = connection.SendRequest(counter,url);
			 } catch (Exception e) {

			 }
			 // A failed or blank reply is treated as code 400, so a network error ends the
			 // restore.
			 if(result==null||result.trim().equals("")){
				  result="400";
			 }
			 // the codes carry no spaces; the contacts keep theirs
			 String[] code_elements = connection.split(new StringBuffer(connection.replace(result," ","")), "#");
			 String code = code_elements[0];
			 if (code_elements.length > 1) {
		    	    sessionid = code_elements[1];
			 }

			 if (code.equals("200")) {
				ShowProgress("Home Contact Book", "Connecting to the server" ,false);
				counter="Device|"+device_para;
			 } else if (code.equals("201")) {
				ShowProgress("Home Contact Book", "Collecting changes" ,false);
				counter ="Restore|"+device_para+"|"+sessionid+"|"+connection.GetUID_REV();
			 } else if (code.equals("400")||code.equals("401")) {
				break;
			 } else {
				// the contacts the phone lacks, each as the fields ContactAdd reads
				String[] contacts = connection.split(new StringBuffer(result), "$");
				String restored = "";
				for (int i = 0; i < contacts.length; i++) {
					// Progress counts contacts already handled; for example, the second of four
					// contacts shows (2 / 4) * 100 = 50%.
					double percentage = (((i + 1) / (double) contacts.length) * 100.0);
					ShowProgress("Home Contact Book",
							"Importing contacts "
									+ String.format("%.0f", percentage)
									+ "%" ,false);
					// The first |-separated field of a contact is its uid; a contact already on
					// the phone is updated rather than added, and each result is appended followed
					// by a $ separator.
					String uid = connection.split(new StringBuffer(contacts[i]), "|")[0];
					if (connection.ContactExist(uid).equals("1")) {
						restored = restored + connection.ContactUpdate(contacts[i], uid, mPersonId, false) + "$";
					} else {
						restored = restored + connection.ContactAdd(contacts[i], uid, mPersonId, false) + "$";
					}
				}
				counter ="Restored|"+device_para+"|"+sessionid+"|"+restored;
			 }
		 }
		 try {
			 mProgressDialog.dismiss();
		 } catch (Exception e) {

		 }
	}

	public void ShowProgress(String title, final String msg, final boolean New) {
		mActivityInstance.runOnUiThread(new Runnable() {
			public void run() {
				mProgressDialog.setTitle("Please wait");
				mProgressDialog.setMessage(msg);
				if (New) {
					mProgressDialog.show();
				}
			}
		});
	}
}
