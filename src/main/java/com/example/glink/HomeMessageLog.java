package com.example.glink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import garlatra.glink.R;

@SuppressLint("SimpleDateFormat")


public class HomeMessageLog extends Activity {

	/**
	 * Five of these (address, type, body, date, read) form the projection in both queries, and the
	 * cursor reads use their positions 0 to 4 in that order.
	 */
	public static final String ADDRESS = "address";
	public static final String PERSON = "person";
	public static final String READ = "read";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String BODY = "body";
	public static final String DATE = "date";
	
	private Button btnBackUp;
	private Button btnRestore;
	private TextView emailView;
	private TextView lastBacupView;
	private TextView smsCountOnServer;
	private String userEmail;
	private DatabaseHandler db;
	private CheckBox autoEnableBox;
	public Activity mActivity ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_log_layout);
		mActivity=this;
		
		btnBackUp = (Button)findViewById(R.id.btnBackup);
		
		btnRestore = (Button)findViewById(R.id.btnRestore);
		
		smsCountOnServer = (TextView)findViewById(R.id.messageCountlabel);
		emailView = (TextView)findViewById(R.id.loginlabel);
		lastBacupView = (TextView)findViewById(R.id.lastBackupDate);
		
		
		autoEnableBox = (CheckBox)findViewById(R.id.autoEnable);
		
		/*Restore the saved auto-enable setting of the current user*/
		String uid = Utils.INSTANCE.getData(this, "PID");
		// The flag is stored per user by appending the PID to the key; only the exact value "yes"
		// checks the box.
		String status = Utils.INSTANCE.getData(this, "isAutoEnable"+uid);
		if(status.equals("yes")){
			autoEnableBox.setChecked(true);
		}
		// Set after the saved state is applied, so the setChecked call above does not write the
		// value back.
		autoEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				String uid = Utils.INSTANCE.getData(HomeMessageLog.this, "PID");
				
				if (buttonView.isChecked()){
					Utils.INSTANCE.saveDate(HomeMessageLog.this, "isAutoEnable"+uid,"yes");
				}else{
					Utils.INSTANCE.saveDate(HomeMessageLog.this, "isAutoEnable"+uid,"no");
				}
			
			}
		});
		
		// Separate try blocks let the later setup steps run even when an earlier one throws.
		try {
			db = new DatabaseHandler(this);
			setSMSCount();
		} catch (Exception e) {
			
		}
		
		try {
			userEmail = getIntent().getStringExtra("userName");
			emailView.setText("Logged in as: " + userEmail);
		} catch (Exception e) {
		}
		
		
		try {
			setLastBackupDate();
		} catch (Exception e) {
		}

	}
	

	/**
	 * Keeps only provider rows for which isMessageAlreadySent, given the address and the body with
	 * newlines turned into underscores, returns false. Every item gets the same person id and
	 * time-zone name. An exception part-way ends the scan and closes the cursor, and whatever was
	 * collected so far is returned.
	 */
	private ArrayList<MakeMessageLog> takeBackup() {
		ArrayList<MakeMessageLog> smsForBackup = new ArrayList<MakeMessageLog>();
		
		Uri uri = Uri.parse("content://sms");
		
		Cursor cursor = getContentResolver().query(uri,
				new String[] { ADDRESS, TYPE, BODY, DATE, READ }, null, null,
				null);

		String person_Id=Utils.INSTANCE.getData(this, "PID");
		
		String clientTimeZone="";
		//Date / Time Zone......
		Calendar zone = Calendar.getInstance();
		 TimeZone tz = zone.getTimeZone();
		 // The default time zone's long display name, not its id, is attached to every message.
		 clientTimeZone = ""+tz.getDisplayName();
		
		
		
		if (cursor != null) {
			Log.i("Cursor Value","Cursor Value"+cursor);
			try {
				int count = cursor.getCount();
				Log.i("Cursor getCount","Cursor getCount"+count);
				
				if (count == 0) {
					Toast.makeText(getBaseContext(),"You have no SMS to take Backup", Toast.LENGTH_LONG).show();
				}
				if (count > 0) {
				    while (cursor.moveToNext()) {
		            String phNumber=  cursor.getString(0);
		            
		            // Only the first element of the contact lookup is kept.
		            String contact_Id = Utils.INSTANCE.getContactIDAndName(this, phNumber+"")[0];
		            long smsType =  cursor.getLong(1);
		            String smsText = cursor.getString(2);
		            long clientTime =  cursor.getLong(3);
		            String read =  cursor.getString(4);
			           
		          //The sent check compares the text with newlines replaced by underscores
		            String checkedText = smsText.replaceAll("\n", "_");
		            DatabaseHandler db = new DatabaseHandler(HomeMessageLog.this);
		            Log.i("SMS isMessageAlreadySent to",">>>>>>>>>>" + checkedText);
		            Log.i("phNumber isMessageAlreadySent to",">>>>>>>>>>" + phNumber);
		            boolean messageAlreadySent = db.isMessageAlreadySent(phNumber + "", checkedText);
		            Log.i("Message sent or not ?", "???????????????????????????" + messageAlreadySent);
		            if (!messageAlreadySent) {
				try {
					
					MakeMessageLog item = new MakeMessageLog();
					item.setPerson_Id(person_Id);
					item.setContact_id(contact_Id);
					item.setName_or_number(phNumber+"");
					item.setSms_type(smsType+"");
					// The unmodified body is stored, not the underscored text used for the check.
					item.setSms_text(smsText);
					item.setSms_status(read);
					item.setClient_time(clientTime+"");
					item.setClient_time_zone(clientTimeZone);
					
					smsForBackup.add(item);
					
				} catch (Exception e) {
				}
					
		           }
		       }
				}
			} catch (Exception e) {
				Log.i("Exception in takeBackup()","Exception in takeBackup()");
			} finally {
				cursor.close();
			}
		}
		return smsForBackup;
	}

	
	/**
	 * Shows the count the local database reports; it is refreshed after a successful backup and on
	 * the update broadcast.
	 */
	private void setSMSCount() {
		
		int smsCount = db.getSMSCount();
		smsCountOnServer.setText("Backup SMS: " + smsCount);
		
	}
	
	
	private void setLastBackupDate(){
		String lastBacupDate = Utils.INSTANCE.getData(this, "lastBackup");
		// An empty stored value is shown as no backup having been made.
		if(lastBacupDate.equals("")){
			lastBacupView.setText("Last Backup: No Backup Exists");
		}else{
			lastBacupView.setText("Last Backup: " + lastBacupDate);	
		}
	}


	
		
		/**
		 * Tells the two buttons apart by comparing the clicked view with the stored references; v
		 * must be a Button or the cast throws.
		 */
		public void onClick(View v) {
			
			Button crtBtn = (Button)v;
			
			if(crtBtn == btnBackUp){
				
				ArrayList<MakeMessageLog> backup = takeBackup();
				
				if(backup.size()==0){
					Toast.makeText(getBaseContext(), "You have no SMS to take Backup", Toast.LENGTH_LONG).show();
				}else{
					try {
						
						// On success the callback refreshes the last-backup label and the count;
						// on failure it only logs.
						ShareDataWithServer server = new ShareDataWithServer(this,"smsBackup", backup, new Response() {
							
							@Override
							public void onSucces(List<HashMap<String, String>> list) {
								Log.i("On Sucess Messages","On Sucess Messages >>>>>>>>>>>>>>>>>>>>>>>>>>>");
								setLastBackupDate();
								setSMSCount();
								
							}
							@Override
							public void onFailed(String response) {
								Log.i("On Fail Messages","On Fail Messages >>>>>>>>>>>>>>>>>>>>>>>>>>> : "+response);	
							}
						});
						
						server.execute("");
						
					} catch (Exception e) {
						// Setup errors are recorded through addErrorInfo; if that itself throws,
						// for instance when the exception has no message, the error is ignored.
						DatabaseHandler db = new DatabaseHandler(this);
						try {
							db.addErrorInfo(e.getMessage().toString(),e.toString(),"","");
						} catch (Exception ee) {
							
						}
					}
				}
			}else if(crtBtn == btnRestore){
				try {
					restoreBackup();
				} catch (Exception e) {
				}
				
				
				
				
			}

		}
		
	    /*For Restore Purpose*/
		private void restoreBackup(){
			
			/*Load the backed-up messages from the local database*/
			DatabaseHandler db = new DatabaseHandler(HomeMessageLog.this);
			// For each stored message the provider is queried by address, and the message is
			// queued only if no provider row for that address has the same body.
			final ArrayList<MakeMessageLog>  allMessageLog = db.getAllMessageLogFromLocalDB();
			
			final ArrayList<MakeMessageLog> smsForRestore = new ArrayList<MakeMessageLog>();
			Log.i("Home Server","Restoring >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			
			
			Uri uri = Uri.parse("content://sms");
			
			
			/*Collect the messages missing from the SMS inbox*/
			for(int i=0 ; i< allMessageLog.size() ; i++){
			Log.i("For Loop For Loop","For Loop For Loop");
				MakeMessageLog smsInfo = allMessageLog.get(i);
				String num = smsInfo.getName_or_number();
				final String text = smsInfo.getSms_text();
				final String type = smsInfo.getSms_type();
				final String time = smsInfo.getClient_time();
				final String status = smsInfo.getSms_status();
				
				Log.i("count count count count","while Loop num :"+num);
				
				
				// Matches the address both with and without a leading plus.
				Cursor cursor = getContentResolver().query(uri,
						new String[] { ADDRESS, TYPE, BODY, DATE, READ },
						ADDRESS + " = ? OR " + ADDRESS + " = ?",
						new String[] { "+" + num, "" + num }, null);
				
					if (cursor != null) {
						try {
							int count = cursor.getCount();
							Log.i("count count count count","while Loop count"+count);
							boolean isInsert = false;
							// With no provider message for this address, the stored message is
							// queued directly.
							if (count == 0) {
								
								try {
									
									MakeMessageLog putBackSms = new MakeMessageLog();

									putBackSms.setName_or_number(num);
									putBackSms.setClient_time(time);
									putBackSms.setSms_status(status);
									putBackSms.setSms_type(type);
									putBackSms.setSms_text(text);
									
									smsForRestore.add(putBackSms);
								} catch (Exception e) {
								}

							}
							
							 if (count > 0) {
								
								cursor.moveToFirst();
							    // On each pass isInsert is set to true and reset to false on a
							    // body match, so after the loop it is true only when no row
							    // matched.
							    while (true) {
							    	
									String msg1 = cursor.getString(2);
									Log.i("while Loop while Loop","while Loop : "+msg1);
									
									// Provider bodies get their newlines turned into underscores
									// before being compared with the stored text.
									msg1 = msg1.replaceAll("\n", "_");
									
									isInsert = true;
									if (msg1.equals(text)) {
										isInsert = false;
										break;
									}else{
									   Log.i("while Loop while Loop", "msg1 :"+msg1+" [] text : "+text);	
									}
									
									// Ends the scan after the last row; a match breaks out
									// earlier.
									if(!cursor.moveToNext()){
										
										break;
									}
								}
								if(isInsert){
								try {
									
									MakeMessageLog putBackSms = new MakeMessageLog();

									putBackSms.setName_or_number(num);
									putBackSms.setClient_time(time);
									putBackSms.setSms_status(status);
									putBackSms.setSms_type(type);
									putBackSms.setSms_text(text);
									
									smsForRestore.add(putBackSms);
								} catch (Exception e) {
								}
									
								}//end of if (isInsert)
							}//end of if (count > 0)

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}
					
			}
			
			// When nothing is missing, no dialog is shown and nothing is inserted.
			if(smsForRestore.size()==0){
				Toast.makeText(getBaseContext(), "Already restored", Toast.LENGTH_LONG).show();
			}else{

				int size = smsForRestore.size();
				 final ProgressDialog mDialog =  ProgressDialog.show(this,"Home Message Log","Restoring Message Log");
				 Handler handler = new Handler();
				 
					// Waits one second per queued message before inserting, so three messages wait
					// 3000 ms while the progress dialog shows. The inserts then run on the thread
					// that created this Handler.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							for(int k=0 ; k<smsForRestore.size() ; k++){
								
								try {
									
									MakeMessageLog put = smsForRestore.get(k);
									
									// Each insert catches its own failures, so one bad message
									// does not stop the rest.
									inserInMessageBox(put.getName_or_number(), put.getClient_time(),put.getSms_status(), put.getSms_type(), put.getSms_text());
									
								} catch (Exception e) {
								}
								
							}

							mDialog.dismiss();
							Log.i("Home Server","Restoring >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
							
							
						}
					}, size * 1000);//endof time handler
			}
			
		}

		private void inserInMessageBox(String num, String time,String status,String type, String text){
			
			try {
				
				ContentValues values = new ContentValues();
				Log.i("while Loop while Loop",">>>>>>> msg1 ");
				text = text.replaceAll("_", "\n");
				
				values.put("address", num);
				values.put("date", time);
				// status and type must be numeric strings; otherwise the exception is caught, the
				// message is not inserted and the user is told.
				values.put("read", Integer.parseInt(status));
				values.put("type",Integer.parseInt(type));
				values.put("body", text);
				getContentResolver().insert(Uri.parse("content://sms"), values);
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "Unable to restore the message from " + num, Toast.LENGTH_LONG).show();
			}
			
		}
		
		
		
/**
 * Refreshes only the count label when the update broadcast arrives.
 */
private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				setSMSCount();
				
			}
		};

		
		
		@Override
		public void onResume() {
		    super.onResume();
		    
		    IntentFilter filter = new IntentFilter();
			// Registered while resumed and removed in onPause, so the count is refreshed only
			// while in the foreground.
			filter.addAction("com.example.updateSMSLog");
			registerReceiver(updateReceiver, filter);
		}
		
		@Override
		public void onPause() {
		    super.onPause();
		    
		    unregisterReceiver(updateReceiver); 
		}

}
