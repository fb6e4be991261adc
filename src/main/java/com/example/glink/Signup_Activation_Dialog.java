/*
 * Screen where the user types the activation code. The save button compares it with the value
 * stored under "RANDNUM" by Utils. On a match it sets global.returnval to "TRUE" and starts a
 * SignupListener using the static username and password held by SignUpActivity. A mismatch only
 * shows a toast and leaves the screen open, and the close button finishes it.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import garlatra.glink.R;

public class Signup_Activation_Dialog extends Activity implements OnClickListener {

    EditText txtactivationcode = null;
    Button btnSave;
    Button btnClose;
    String username = "";
    String password = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.signup_activation_dialog);
            txtactivationcode = (EditText)findViewById(R.id.txt_activation_code);
            btnSave = (Button)findViewById(R.id.btnsave_activation_closed);
            btnClose = (Button)findViewById(R.id.btnclosed_activation_save);
            btnSave.setOnClickListener(this);
            btnClose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnclosed_activation_save){
                finish();
        }else if(v.getId() == R.id.btnsave_activation_closed)
        {
        	String rnd = Utils.INSTANCE.getData(Signup_Activation_Dialog.this, "RANDNUM");
        	rnd = rnd.toString().trim();
        	// Both the stored code and the typed code are trimmed, so surrounding spaces do not
        	// cause a mismatch.
        	String ac_code = txtactivationcode.getText().toString().trim();
        	if(rnd.equals(ac_code))
        	{
        		global.returnval = "TRUE";
        		username = SignUpActivity.username;
        		password = SignUpActivity.password;
        		StartThread();
        	}else
        	{
        		MessageBox("Invalid activation code , please try again");
        	}
        	
        }
    }
    
    public void MessageBox(String message)
    {
    		
		Toast.makeText(Signup_Activation_Dialog.this, message, Toast.LENGTH_LONG).show();
    }
    
    public void StartThread()
    {
    	ProgressDialog mDialog = new ProgressDialog(Signup_Activation_Dialog.this);
    		mDialog.setCancelable(false);
    		String applicationid = Signup_Activation_Dialog.this.getResources().getString(R.string.application_id);
    		String version = Signup_Activation_Dialog.this.getResources().getString(R.string.application_version);
    		// The password is passed as both password and confirm because this screen has no
    		// confirmation field. The non-cancelable dialog is then handled by SignupListener,
    		// which shows and dismisses it.
    		SignupListener activeListener = new SignupListener(Signup_Activation_Dialog.this,mDialog,username,password,password,applicationid,version);
    		activeListener.start();
    	
    }
    


    
}
