package com.example.glink;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garlatra.glink.R;

public class ContactDetail extends Activity {
	private String mContactId = "";
	private String mPhone = "";
	private ConnectionUtils mConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		mContactId = getIntent().getStringExtra("uid");
		mConnection = new ConnectionUtils(this);
		((TextView) findViewById(R.id.display_name)).setText(getIntent().getStringExtra("uName"));

		findViewById(R.id.call_to_user).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone)));
			}
		});
		findViewById(R.id.chat_with_user).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPhone)));
			}
		});
	}

	// Filled each time the screen comes to the front, so that it shows the contact as edited
	@Override
	protected void onResume() {
		super.onResume();
		long id = Long.parseLong(mContactId);
		((ImageView) findViewById(R.id.user_profile_image)).setImageBitmap(mConnection.GetContactPhoto(getContentResolver(), id));
		((TextView) findViewById(R.id.user_company)).setText(mConnection.GetContactCompany_Jobtitle(id));
		mPhone = GetData(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER);
		((TextView) findViewById(R.id.user_phone)).setText(mPhone);
		((TextView) findViewById(R.id.user_email)).setText(GetData(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS));
		((TextView) findViewById(R.id.user_web_address)).setText(GetData(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.URL));
		((TextView) findViewById(R.id.user_note)).setText(GetData(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.NOTE));
	}

	// The first value of one kind of the contact's data, "" when it has none
	private String GetData(String mimeType, String column) {
		String value = "";
		Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { column },
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] { mContactId, mimeType }, null);
		if (cur.moveToFirst() && cur.getString(0) != null) {
			value = cur.getString(0);
		}
		cur.close();
		return value;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_viewcontacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_EditContact:
			startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(mContactId))));
			break;
		case R.id.menu_DeleteContact:
			try {
				mConnection.delete(mContactId);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, "Contact could not be deleted", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
