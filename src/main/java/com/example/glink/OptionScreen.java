package com.example.glink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import garlatra.glink.R;

public class OptionScreen extends Activity implements AdapterView.OnItemClickListener, View.OnKeyListener{

	private String 			mPersonid = "";
	private boolean 		mIsBackKey = false;
	private final Handler 	mHandler = new Handler();
	private String[] contacts = new String[] { "Add Contact", "Browse Contact(s)", "Synchronize Contacts",  "Call Log",  "SMS Restore","Account Info & Settings", "Send Invitation","Subscribe Now"};
	private int[] flags = new int[] { R.drawable.add_contact,R.drawable.browse_contacts,R.drawable.full_sync, R.drawable.call_log, R.drawable.sms_backup_icon,R.drawable.accountinfo, R.drawable.invite,R.drawable.paynow };
	private String[] description = new String[] { "Add new contact", "(0) Contact(s)", "Synchronize your contacts","Your complete calling history", "Smart SMS Restore", "Check account info & settings", "Invite you family & friends", "Full features only for $11.99/year", "Invite you family & friends"};
    private ConnectionUtils gf;
	ProgressDialog Pdialog;
	private String userEmail;
	private String userPassword;
	SharedPreferences pref;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.contactbook_main);
	  designActivities();
	  Intent in = getIntent();
      userEmail = in.getStringExtra("userName");//getting email from previous activity
      userPassword = in.getStringExtra("userPassword");
      if(!Utils.INSTANCE.isMyServiceRunning(this)){
		   Intent intent = new Intent(this,CallDetectService.class);
	       startService(intent); 
		}
	  Pdialog = new ProgressDialog(OptionScreen.this);
	  IntentFilter filter = new IntentFilter();
	  filter.addAction("android.intent.action.TIME_TICK");        
	  filter.addAction("android.intent.action.TIME_SET");
	  filter.addAction("android.intent.action.TIMEZONE_CHANGED");
	  registerReceiver(mIntentReceiver, filter, null, mHandler); 
	 //Start SMS or Call log service according to status
	  String Calllog = "";
	   try
	   {
		   Calllog = Utils.INSTANCE.getData(this, SettingsActivity.CALL_LOG_STATTUS);
		 }
	   catch (Exception e) {} 
		   String Smslog = "";
		   try
		   {
			   Smslog =  Utils.INSTANCE.getData(this, SettingsActivity.SMS_LOG_STATTUS);
			 }
		   catch (Exception e) {}	
		   boolean CALL_LOG = true,SMS_LOG = true;
		   if(Calllog.trim().equals("")) CALL_LOG = true;
		   else if(Calllog.trim().equals("1")) CALL_LOG = true;
		   else if(Calllog.trim().equals("0")) CALL_LOG = false;
		   else CALL_LOG = true;
		   if(Smslog.trim().equals("")) SMS_LOG = true;
		   else if(Smslog.trim().equals("1")) SMS_LOG = true;
		   else if(Smslog.trim().equals("0")) SMS_LOG = false;
		   else SMS_LOG = true;
		 
		   try
		   {
			   SharedPreferences.Editor prefeditor=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit(); 
			   prefeditor.putBoolean(SettingsActivity.PREF_ENABLE_CALLLOG, CALL_LOG);
			   prefeditor.putBoolean(SettingsActivity.PREF_ENABLE_SMSLOG, SMS_LOG);
			   prefeditor.putString(SettingsActivity.CURRENT_USERNAME, userEmail);//store current user in preference
			   prefeditor.remove(SettingsActivity.CURRENT_PASSWORD);
			   prefeditor.commit(); 
			   if(CALL_LOG){
				   CallHelper.getInstance(getApplicationContext()).stopCallMonitor();
				   CallHelper.getInstance(getApplicationContext()).startCallMonitor();
			   }else{
				   CallHelper.getInstance(getApplicationContext()).stopCallMonitor();
			   }
			   String uid = Utils.INSTANCE.getData(getApplicationContext(), "PID");
			   if(SMS_LOG){
				   CallHelper.getInstance(getApplicationContext()).stopSMSMonitor();
				   Utils.INSTANCE.saveDate(getApplicationContext(), "isAutoEnable"+uid, "no");
				   CallHelper.getInstance(getApplicationContext()).startSMSMonitor();
				   Utils.INSTANCE.saveDate(getApplicationContext(), "isAutoEnable"+uid, "yes");
			   }else{
				   CallHelper.getInstance(getApplicationContext()).stopSMSMonitor();
				   Utils.INSTANCE.saveDate(getApplicationContext(), "isAutoEnable"+uid, "no");
			   }
		   }catch (Exception e) {
			  MessageBox(e.getMessage().toString());
		   }
       String Invitation = "";
	   try
	   {
		 Invitation =Utils.INSTANCE.getData(this, "INVITE");
		}
	   catch (Exception e) {}
	   if(Invitation.toString().trim().equals(""))
		{
					global.myacActivity = this;
					global.mycontext = this;
	  				Intent inn = new Intent(this, Invite.class);
					startActivity(inn);
	   }
	}
	
	@Override
	 protected void onDestroy() {
	  super.onDestroy();
	  unregisterReceiver(mIntentReceiver);
	 }

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  getMenuInflater().inflate(R.menu.activity_home, menu);
	  return true;
	 }
	 
	 private void designActivities(){
		  ConnectionUtils gf=new ConnectionUtils(OptionScreen.this);
		  String totalcontact = gf.CountContacts();
		  List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
		   description[1] = "("+totalcontact+") Contacts";
		  for (int i = 0; i < 7; i++)
		  {
		        try {
		                HashMap<String, String> hm = new HashMap<String,String>();
		                hm.put("txt", contacts[i] );
		                hm.put("cur",description[i]);
		                hm.put("flag", Integer.toString(flags[i]) );
		                aList.add(hm);
		               
		        }          
		        catch (Exception e) {}
		  }
		  // Keys used in Hashmap
		  String[] from = { "flag","txt","cur" };
		   // Ids of views in listview_layout
		  int[] to = { R.id.flag,R.id.txt,R.id.cur};
		   // Instantiating an adapter to store each items
		   //R.layout.listview_layout defines the layout of each item
		  SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.listview_layout, from, to);
		     
		  ListView listView = (ListView) findViewById(R.id.listview);     
		  // Setting the adapter to the listView
		  listView.setOnItemClickListener(this);
		  listView.setAdapter(adapter);   
	 }
  
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    String selectedValue = ""+position;
		    if(selectedValue.equals("0"))
		    {
		    	addNewContact(); 
		    }
		    else if(selectedValue.equals("1"))
		    {
		    	BrowseContacts(); 
		    }
			else if(selectedValue.equals("2"))
			{
				showDialog(global.AppName,"Sync may take few minutes.",true,true);
			}
			else if(selectedValue.equals("3"))
			{
				callLog();
			}
			else if(selectedValue.equals("4"))
			{
				messageLog();
			}
			else if(selectedValue.equals("5"))//Setting
			{
				 settings();
			}
			else if(selectedValue.equals("6"))
			{
				 sendEmail();
			}
			else if(selectedValue.equals("7"))
			{
				 payNow();
			}
		}

		public void callLog()
		{
			Intent in = new Intent(this, HomeCallLog.class);
			startActivityForResult(in, 1);

		}
		public void messageLog()
		{

			Intent in = new Intent(this, HomeMessageLog.class);
			in.putExtra("userName", userEmail);
			startActivityForResult(in, 1);

		}
		public void settings()
		{
			Intent in = new Intent(this, SettingsActivity.class);
			startActivityForResult(in, 1);
		}
		public void addNewContact()
		{
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent,1);

		}
		public void BrowseContacts()
		{
			mIsBackKey = true;
			String showImage = Utils.INSTANCE.getData(this, "IS_SHOW_IMAGE");
				Intent in = new Intent(this, showImage.equals("yes") ? ContactsWithImage.class : ContactList.class);
				startActivityForResult(in, 1);
		}
		public void payNow()
		{

			Intent in = new Intent(this, PaypalActivity.class);
			startActivityForResult(in, 1);

		}


		public void Sync()
		{
			mPersonid =Utils.INSTANCE.getData(this, "PID");
			if (mPersonid.equals(""))
			{
				MessageBox("Please logout & login again for " + global.AppName);
			}
			else
			{
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCancelable(false);
				RestoreMyContacts sync = new RestoreMyContacts(mPersonid, getApplicationContext(), this, dialog);
			      sync.start();
			}
		}
		
		public void contactBackup()
		{
			mPersonid =Utils.INSTANCE.getData(this, "PID");
			if (mPersonid.equals(""))
			{
				MessageBox("Please logout & login again for " + global.AppName);
			}
			else
			{
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCancelable(false);
				BackUpMyContacts sync = new BackUpMyContacts(mPersonid, getApplicationContext(), this, dialog,true);
			      sync.start();
			}
		}
		 public void sendEmail()
		  {
			try 
			{
				Utils.INSTANCE.saveDate(getApplicationContext(), "MAIN_ACTIVITY", "");
			}
			catch (Exception e) {}
				global.myacActivity = this;
				global.mycontext = this;
  				Intent in = new Intent(this, Invite.class);
	   			startActivity(in);
		  }
	public void MessageBox(String message )
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Calendar 	cal =null;
			Date 		dateTimeCompare;
			SimpleDateFormat sdff= null;
			String 		Mytime,mPersonId,mEmail;
			cal = Calendar.getInstance();
			dateTimeCompare = new Date();
			sdff = new SimpleDateFormat("hh:mm aa");
			Mytime = sdff.format(dateTimeCompare).toString();
			//check for Account Activate Time
			if (Mytime.trim().equals("11:55 AM"))
			{
				//call webservice
				
				mPersonId = Utils.INSTANCE.getData(context, "PID");
				mEmail = Utils.INSTANCE.getData(context, "EMAIL");
				
				gf = new ConnectionUtils(context.getApplicationContext());
				String ErrorInfo ="";
				DatabaseHandler db = new DatabaseHandler(context);
				try 
		      	   {
					     ErrorInfo = db.GetErrorLog();
		      	   }
		      	    catch (Exception e) {}
		      	    db.createErrorTable();
				String MyRequest = "<form>account_info</form><personid>"+mPersonId+"</personid>"+"<appid>"+context.getResources().getString(R.string.application_id)+"</appid>"+"<ErrLog>"+ErrorInfo+"</Errlog>";
				String myurl = (global.AppUrl) + "RUNTIME=true&n=ok&a=account_info";
				String StrResponse = "";
				try
					{
						StrResponse = gf.SendRequest(MyRequest,myurl);
					}
				catch (IOException e)
					{
						MessageBox("Please check your device data services");
						return;
					}
				if (StrResponse == null || StrResponse.equals(""))
				{
					MessageBox("Please check your device data services");
					return;
				}
				StringBuffer tmpBuf = new StringBuffer(StrResponse.toString());
				String[] ss = gf.split(tmpBuf, "|");
				String mExpireDate = "";
				try
				{
					mExpireDate = ss[8];
				}
				catch (Exception e) {}
				try 
				{
					boolean IsExpired = gf.IsAccountExpired(mExpireDate.toString().trim());
					if (IsExpired)
					{
						Utils.INSTANCE.saveDate(context, "PASSWORD", userPassword);
						Utils.INSTANCE.saveDate(context, "EXPIREDATE", mExpireDate);
						Utils.INSTANCE.saveDate(context, "PID", mPersonId);
						Utils.INSTANCE.saveDate(context, "EMAIL", mEmail);
						String MSG = "3G Recharge";
						String DESNO = "8833";
						boolean isSent = gf.SendSMS(context,DESNO,MSG);
						if (isSent)
								gf.rechargeAccountInformation(context);
						else
						Toast.makeText(context, "Sms Sending failed....", Toast.LENGTH_LONG).show();
					}
				}
				catch (ParseException e) { e.printStackTrace(); }
			}
			//check for Contact backup
			pref =  PreferenceManager.getDefaultSharedPreferences(context);
			boolean isContactBackup = pref.getBoolean(SettingsActivity.PREF_ENABLE_CONTACT_BACKUP, false);
			if (isContactBackup == false) return;
			else
			{
				cal = Calendar.getInstance();
				dateTimeCompare = new Date();
				sdff = new SimpleDateFormat("hh:mm aa");
				String currentDateTime = sdff.format(dateTimeCompare);
				 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			     String formattedDate = df.format(cal.getTime());
				 String syncTime = Utils.INSTANCE.getData( context,"syncTime");
				 String syncDate= Utils.INSTANCE.getData( context,"syncDate");
				 String syncType = Utils.INSTANCE.getData( context,"syncType");
				if (syncType.equals("")) return;
				syncType = syncType.toString().trim();
				syncTime = syncTime.toString().trim();
				currentDateTime = currentDateTime.toString().trim();
				syncDate = syncDate.toString().trim();
				formattedDate = formattedDate.toString().trim();
				if (syncDate =="" || syncTime == "" || syncType == "") return;
				else
				{
					if (syncType.equals("Daily"))
					{
					if(syncTime.equals(currentDateTime))
					{
						Toast.makeText(context, syncType + " Backup Star", Toast.LENGTH_LONG).show();
						contactBackup();
					}
					}
					else //Weekly & Monthly
					{
						if (syncDate.equals(formattedDate) && syncTime.equals(currentDateTime))
						{
							Toast.makeText(context, syncType + " Backup Star", Toast.LENGTH_LONG).show();
							try
							{
								setnextSyncDate(syncType,formattedDate);
								contactBackup();
							}
							catch (ParseException e){ e.printStackTrace(); }
						}
					}
				}
			}
	    }
	};
		@Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data)
		 {
		  super.onActivityResult(requestCode, resultCode, data);
		  
		  Log.i("requestCode:resultCode", requestCode+":"+resultCode);
		  
		  if(requestCode==100)
		  {
	   		  if(resultCode==RESULT_OK)
	   		  {
	   						if(data.getStringExtra("result").equalsIgnoreCase("YES"))//OK button
	   						{
	   							 if(Utils.INSTANCE.isMyServiceRunning(this)){
	   							   Intent intent = new Intent(this,CallDetectService.class);
	   						       stopService(intent);
	   							}
		   						finish();
	   						}
	   			}

	   		  }
			else
			{
				 mIsBackKey = false;
				 designActivities();
			}
		 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 
	  switch (item.getItemId())
	  {
	      case R.id.menu_hide:
	    	  SendBack(true);
	    	  break;
	      case R.id.menu_logout:
	    	  Utils.INSTANCE.removeData(this, "PID");
	    	  finish();
			  Intent inlogin = new Intent(this, LoginActivity.class);
		      startActivity(inlogin);
	    	  break;
	      case R.id.menu_close:
	    	  CloseApp();
	    	  break;
	      default:
	    	  return super.onOptionsItemSelected(item);
	  }
	  return true;
  }
	 
	 public void SendBack(boolean nonroot)
	 {
		 moveTaskToBack(nonroot); 
	 }
	 
	 @Override
		public void onBackPressed()
		{
			SendBack(true);
		}
	  
	 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	       @Override
	       public void onClick(DialogInterface dialog, int which) {
	           switch (which){
	           case DialogInterface.BUTTON_POSITIVE:
	        	   	  if(Utils.INSTANCE.isMyServiceRunning(OptionScreen.this)){
	        		   Intent intent = new Intent(OptionScreen.this,CallDetectService.class);
		        	   stopService(intent);
	        	   	}
	        	   finish();
	               break;

	           case DialogInterface.BUTTON_NEGATIVE:
	           //No button clicked
	        	   dialog.cancel();
	               break;
	           }
	       }
	   };
	   
	 public void CloseApp()
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setTitle(global.AppName);
				    builder.setMessage("Are you sure, you want to close ?").setPositiveButton("Yes", dialogClickListener)
				        .setNegativeButton("No", dialogClickListener).show();
	 }

    public void showDialog(String title, String message,boolean yesNoFlag,boolean isSync)// Dialog,Title and Message in SynchActivity 
	 {
	    	Intent intent = new Intent(this, SynchActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("yes_no_flag", yesNoFlag);
			intent.putExtra("is_sync", isSync);
			startActivityForResult(intent,1);
	 }
	   
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	
	public void setnextSyncDate(String syncType,String dateInString) throws ParseException
	{
			if (syncType.equals("Weekly"))
			{
				 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				 Calendar c = Calendar.getInstance();
			     c.setTime(sdf.parse(dateInString));
			     c.add(Calendar.DATE, 7);  // number of days to add
			     sdf = new SimpleDateFormat("dd/MM/yyyy");
			     Date resultdate = new Date(c.getTimeInMillis());
			     dateInString = sdf.format(resultdate);
			}
			else if (syncType.equals("Monthly"))
			{
				 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				 Calendar c = Calendar.getInstance();
				 c.setTime(sdf.parse(dateInString));
				 c.add(Calendar.MONTH, 1);  // number of months to add
				 sdf = new SimpleDateFormat("dd/MM/yyyy");
				 Date resultdate = new Date(c.getTimeInMillis());
				 dateInString = sdf.format(resultdate);
			}
			else if (syncType.equals("Daily"))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Calendar c = Calendar.getInstance();
			    c.setTime(sdf.parse(dateInString));
			    c.add(Calendar.DATE, 0);  // number of days to add
			    sdf = new SimpleDateFormat("dd/MM/yyyy");
			    Date resultdate = new Date(c.getTimeInMillis());
			    dateInString = sdf.format(resultdate);
			}
			Utils.INSTANCE.saveDate(this, "syncDate", dateInString);
		 }
}
