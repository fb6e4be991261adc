package com.example.glink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garlatra.glink.R;

public class Invite extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		// once shown, the home screen no longer opens it by itself
		Utils.INSTANCE.saveDate(this, "INVITE", "yes");
		Button cmdinvite = (Button) findViewById(R.id.cmdinvite);
		cmdinvite.setOnClickListener(this);
		Button cmdclose = (Button) findViewById(R.id.cmd_invite_close);
		cmdclose.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.cmdinvite) {
			TextView invite_text = (TextView) findViewById(R.id.invite_text);
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, global.AppName);
			send.putExtra(Intent.EXTRA_TEXT, invite_text.getText().toString());
			startActivity(Intent.createChooser(send, "Send Invitation"));
		} else if (v.getId() == R.id.cmd_invite_close) {
			finish();
		}
	}
}
