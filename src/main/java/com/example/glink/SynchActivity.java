/*
 * Prompt screen whose buttons depend on two boolean extras. With yes_no_flag false it shows a
 * single OK button; with it true and is_sync false it shows Yes and No; with both true it shows
 * Sync Now and Later. Yes and OK finish with RESULT_OK and a "result" extra of "YES", while No and
 * Later finish with RESULT_CANCELED. Sync Now does not finish the screen; it starts a
 * BackUpMyContacts thread for the stored person id.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import garlatra.glink.R;

public class  SynchActivity extends Activity {
   
	TextView messageView;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	YESListener yListener;
	NOListener nListener;
	SyncNOWListener sNowListener;
	ProgressDialog dialog = null;
	
	private String mPersonid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean yesNoFlag; boolean isSync;
		String title;String message;
		setContentView(R.layout.synch_layout);
	      // The starting Intent must carry extras, since getExtras() is used without a check;
	      // missing booleans default to false, which selects the single OK button.
	      yesNoFlag = getIntent().getExtras().getBoolean("yes_no_flag",false);
	      isSync = getIntent().getExtras().getBoolean("is_sync",false);
	      title  = getIntent().getExtras().getString("title");
	      message  = getIntent().getExtras().getString("message");
	      
	      Log.i("Title:Message:YES/NO:isSync",title+":"+message+":"+yesNoFlag+":"+isSync);
	      leftButton = (Button) findViewById(R.id.left_button);
	      rightButton = (Button) findViewById(R.id.right_button);
	      titleView = (TextView) findViewById(R.id.sync_title);
	      titleView.setText(title);
	      messageView = (TextView) findViewById(R.id.sync_message);
	     
	      messageView.setText(message);
	      // Both buttons start hidden, and each branch below reveals only the ones it wires.
	      leftButton.setVisibility(View.GONE);
	      rightButton.setVisibility(View.GONE);
	      
	      yListener = new YESListener();
	      nListener = new NOListener();
	      sNowListener = new SyncNOWListener();
	      if(yesNoFlag == false )
	      {
	    	  
	    	  rightButton.setText("OK");
	    	  rightButton.setVisibility(View.VISIBLE);
	    	  rightButton.setOnClickListener(yListener);
	      }
	      else if(isSync == false)
	      {
	    	  leftButton.setText("Yes");
	    	  rightButton.setText("No");
	    	  rightButton.setVisibility(View.VISIBLE);
	    	  leftButton.setVisibility(View.VISIBLE);
	    	  rightButton.setOnClickListener(nListener);
	    	  leftButton.setOnClickListener(yListener);
	      }
	      else
	      {
	    	  leftButton.setText("Sync Now");
	    	  rightButton.setText("Later");
	    	  rightButton.setVisibility(View.VISIBLE);
	    	  leftButton.setVisibility(View.VISIBLE);
	    	  rightButton.setOnClickListener(nListener);
	    	  leftButton.setOnClickListener(sNowListener);
	      }
	}
	
	public void Sync()
	{
		mPersonid = Utils.INSTANCE.getData(SynchActivity.this, "PID");
    	// An empty PID means no stored login, so the user is told to log in again instead of
    	// starting a backup.
    	if (mPersonid.equals(""))
    		{
    			MessageBox("Please logout & login again for " + global.AppName);
    		}
    else
    		{
    			dialog = new ProgressDialog(SynchActivity.this);
        		dialog.setCancelable(false);
    			// The ProgressDialog is kept in the field so onDestroy can dismiss it if the
    			// screen closes while the backup runs.
    			BackUpMyContacts sync = new BackUpMyContacts(mPersonid,getApplicationContext(),SynchActivity.this,dialog,false);
    			sync.start();
    		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
		// dialog stays null unless Sync started a backup; in that case the empty catch absorbs the
		// resulting exception.
		dialog.dismiss();
		dialog = null;
		}catch(Exception ex)
		{
			
		}
	}
	
	 public void MessageBox(String message)
	    {
	    		
			Toast.makeText(SynchActivity.this, message, Toast.LENGTH_SHORT).show();
	    }

	private class NOListener implements OnClickListener
	{
	public void onClick(View clickedButton)
	{
	Intent returnIntent = new Intent();
	SynchActivity.this.setResult(Activity.RESULT_CANCELED,returnIntent);
	SynchActivity.this.finish();
	}
	}
	private class YESListener implements OnClickListener
	{
	public void onClick(View clickedButton)
	{
	Intent returnIntent = new Intent();
	returnIntent.putExtra("result","YES");
	SynchActivity.this.setResult(Activity.RESULT_OK,returnIntent);
	SynchActivity.this.finish();
	}
	}
	
private class SyncNOWListener implements OnClickListener
{
public void onClick(View v)
{
	Sync();
}
}
}
