package com.example.glink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garlatra.glink.R;

public class Account_Information extends Activity implements View.OnClickListener {
	ProgressDialog mDialog;
	private String mPersonId = "";
	private String mExpire = "";
	private String mEmail = "";
	private String str = "";
	private String mPassword = "";
	String callingType=null;
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					finish();
				break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
				break;
			}
		}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock);
		
		Button cmdcontinue = (Button) findViewById(R.id.cmdcontinue);
		cmdcontinue.setOnClickListener(this);
		
		Button cmdrefresh = (Button) findViewById(R.id.cmd_refresh);
		cmdrefresh.setOnClickListener(this);
		
		mPersonId = Utils.INSTANCE.getData(this,"PID");
		mEmail=Utils.INSTANCE.getData(this,"EMAIL");
		mExpire=Utils.INSTANCE.getData(this,"EXPIREDATE");
		mPassword= Utils.INSTANCE.getData(this,"PASSWORD");
		
		
		if(mEmail.trim().toString().equals("")){
			str="";
		}else{
			str+="Dear Customer, Yours account is expired now\n\n";
			str+="Email ID :"+mEmail+"\n\n";
			str+="Expire Date :"+mExpire+"\n\n";
		}
		
		str+="Please click on subscribe for Payment\n\n";
		str+="After Payment Sucessfully Done.\n\nClick on Refresh Button for Continue Use of \n\n Application \n\n";
		str+="Application is :"+getResources().getString(R.string.application_id);
		str+="\n Person Id="+mPersonId;
		
		TextView txt_email_id = (TextView) findViewById(R.id.txt_emailid);
		txt_email_id.setText(str);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_lock, menu);
		return true;
	}

	public void showDialog(String title,String message,boolean YesNo){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		if(!YesNo){
			builder.setNegativeButton("OK", dialogClickListener);
		}
		else{
			builder.setPositiveButton("Yes", dialogClickListener);
			builder.setNegativeButton("No", dialogClickListener);
		}
		builder.show();
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.cmdcontinue) {
			String uid=mPersonId;
			String url="http://home.vendor.example/?a=userlogin&personId="+uid;
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        startActivity(browserIntent);
		} else if (v.getId() == R.id.cmd_refresh) {
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(false);
			LoginListener loginlistener = new LoginListener(this,mEmail,mPassword,mDialog,callingType);
			loginlistener.start();
		}
	}
	
	public void refresh(){
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		LoginListener loginlistener = new LoginListener(this,mEmail,mPassword,mDialog,callingType);
		loginlistener.start();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;

		
		case R.id.menu_cancel:
			showDialog(global.AppName,"Do you want to close Application ?",true);
			// falls through to the default handling
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed(){
		showDialog(global.AppName,"Do you want to close Application ?",true);
	}
}
