package com.example.glink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BackUpMyContacts extends Thread {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Activity mActivityInstance;
	private String mAppToken="Apptoken|123456";
	private String mTotalContactsOnServer="";
	private boolean mThreadDone=false;
	private String mPersonId="";
	private int ContactCounter=0;
	private boolean mSingle=false;
	public BackUpMyContacts(String personId, Context context,
			Activity myActivity, ProgressDialog dialog,boolean Single) {
		this.mContext = context;
		this.mPersonId = personId;
		this.mActivityInstance = myActivity;
		this.mProgressDialog = dialog;
		mSingle=Single;
		
	}
	
	public void run() {
		 String splitString = "";
		 String result = "";
		 String url="";
		 String sessionid="";
		 String personid = mPersonId;
		 String counter =  mAppToken;
		 
		 ConnectionUtils connection = new ConnectionUtils(mContext);
		 String did=connection.GetDeviceID();
		 String dname =connection.GetDeviceName();
		 String devicenumber = "<did>"+did+"</did><dname>"+dname+"</dname>";
		 String device_para= personid+"|APPNAME|"+devicenumber;
		 String totalrecords="0";
		 long tcounter=0;
		 global.StopSyncThread = false;
		 ShowProgress("Home Contact Book", "Preparing device sync" ,true);
		 while(!mThreadDone){

			 url=global.AppUrl+"RUNTIME=true&n=ok&a=contact_sync";
			 // if the request fails, the empty answer ends the sync as a "400"
			 result = "";
			 try {
					result = connection.SendRequest(counter,url);
			 } catch (Exception e) {
				 
			 }
			 if(result==null||result.equals("")){
				  result="400";
			 }
		     result = connection.replace(result," ","");
			 StringBuffer strBuf = new StringBuffer(result);
		     String[] code_elements = connection.split(strBuf, "#");
		     try {
		    	    result = code_elements[0];
			 } catch (Exception e) {
				 result = connection.replace(result," ","");
			 }
			 if (code_elements.length > 1) { 
		    	    sessionid = "";
			    	try {
			    	    sessionid = code_elements[1];
			    	} catch (Exception e) {

			    	}
			 }

		     if (result.equals("200")) {
		    	ShowProgress("Home Contact Book", "Sending changes to the server" ,false);
		    	counter="Device|"+device_para;
				
				 
		     } else if (result.equals("201")) {
		    	try {
		    		mTotalContactsOnServer = code_elements[2];
		    	} catch (Exception e) {
		    		mTotalContactsOnServer = "0";
		    	}
		    	ShowProgress("Home Contact Book", "Collecting changes" ,false);
		    	counter ="Contacts|"+device_para+"|"+sessionid+"|"+connection.GetUID_REV();
		    } else if (result.equals("400")||result.equals("401")) {
		    	 break;
		 	 }else{
				 result = connection.replace(result," ","");
			     StringBuffer strBuf1 = new StringBuffer(result);
			     String[] elements = connection.split(strBuf1, ",");
				 totalrecords = "" + connection.CountContacts();
				 
				 tcounter=tcounter+elements.length;
				 if (tcounter > Long.parseLong(totalrecords)) {
					tcounter = Long.parseLong(totalrecords);
				 }
				 ShowProgress("Home Contact Book", "Exporting contacts process" ,false);
				 if(totalrecords.equals("0")){
					break; 
				 }
				 splitString = "";

				for (int i = 0; i < elements.length; i++) {
					ContactCounter=ContactCounter+1;
					double ServerContact = Double.valueOf(totalrecords);
					double percentage = ((ContactCounter / ServerContact) * 100.0);
					if(percentage>100){
						percentage=100;
					}
					ShowProgress("Home Contact Book",
							"Exporting contacts "
									+ String.format("%.0f", percentage)
									+ "%" ,false);
					
					try {
						String contactstr = connection.readContacts(elements[i]);
						if(!contactstr.trim().toString().equals("")){
							splitString=splitString+contactstr;
						}	
					} catch (Exception e1) {
						try {
							DatabaseHandler db = new DatabaseHandler(mContext);
							db.addErrorInfo(String.valueOf(e1.getMessage()), e1.toString(), "Contact Sync", "Sync With Server");
						} catch (Exception e) {
						}
						break;
					}
					
				}
				
				counter ="Sync_contact|"+device_para+"|"+connection.CountContacts()+"|"+sessionid+"|"+splitString;
		 	 }
		 }
		 try {
			 mProgressDialog.dismiss();
		 } catch (Exception e) {

		 }
		 if(!mSingle){
			 new RestoreMyContacts(mPersonId,mActivityInstance.getApplicationContext(),mActivityInstance,mProgressDialog).start();
		 }
	}
	
public void ShowDialog(String title,String msg){
		
		mActivityInstance.runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivityInstance);
     
            	// set title
            	alertDialogBuilder.setTitle(title);
     
            	// set dialog message
            	alertDialogBuilder
            		.setMessage(msg)
            		.setCancelable(false)
            		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog,int id) {
            	   		dialog.cancel();
            	   }
               });
     
            	// create alert dialog
            	AlertDialog alertDialog = alertDialogBuilder.create();
     
            	// show it
            	alertDialog.show();
            }
        });
	}
	
	public void ShowProgress(String title, String msg, boolean New) {
		if (New) {
			mActivityInstance.runOnUiThread(new Runnable() {
					public void run() {
					String stitle = "Please wait";
					 mProgressDialog.setTitle(stitle);
					 mProgressDialog.setMessage(msg);
					 mProgressDialog.show();
				}
			});
			
		} else {
			mActivityInstance.runOnUiThread(new Runnable() {
				public void run() {
					String stitle = "Please wait";
					 mProgressDialog.setTitle(stitle);
					 mProgressDialog.setMessage(msg);
				}
			});
			
		}
	}
}
