/*
 * Shows the subscription screen with the fixed yearly price, the stored person id and the
 * application id, and on the subscribe button opens the server's user-login page for that person
 * in the browser.
 */
package com.example.glink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garlatra.glink.R;

public class PaypalActivity extends Activity implements View.OnClickListener {
	private String mPersonId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal);
		// Read from the shared store under "PID"; when nothing is saved this is "", and both the
		// screen and the login URL then carry an empty person id.
		mPersonId = Utils.INSTANCE.getData(this, "PID");
		TextView txtprice = (TextView) findViewById(R.id.txtprice);
		txtprice.setText("$11.99/year");
		TextView txtpersonid = (TextView) findViewById(R.id.txtpersonid);
		txtpersonid.setText(mPersonId);
		TextView txtappid = (TextView) findViewById(R.id.txtappid);
		txtappid.setText(getResources().getString(R.string.application_id));
		Button subscribe = (Button) findViewById(R.id.Subscribe);
		subscribe.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.Subscribe) {
			String url = "http://home.vendor.example/?a=userlogin&personId=" + mPersonId;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
}
