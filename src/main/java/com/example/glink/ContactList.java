/*
 * Shows the device's contacts whose display name starts with the text in the search box, and opens
 * a detail screen for the tapped one. Each build, at creation and on every keystroke, queries the
 * contacts provider, copies each row into a map in aList, and gives the list a fresh SimpleAdapter
 * over that list. aList is the state the click handler reads, so it must stay the list behind the
 * current adapter for row positions to match. Returning from the detail screen rebuilds the list
 * with the current search text.
 */
package com.example.glink;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garlatra.glink.R;

public class ContactList extends Activity {

	private ListView mListView;
	private EditText mEditText;
	private SimpleAdapter mCursorAdapter;
	private List<HashMap<String,String>> aList;
	
	/**
	 * Each change of the search text rebuilds the whole list at once; the other two callbacks do
	 * nothing.
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateListView(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contact_name_list);
        mEditText = (EditText) findViewById(R.id.searchContacts);
        mEditText.addTextChangedListener(mWatcher);
        
        mListView = (ListView) findViewById(R.id.all_contact);
        mListView.setEmptyView(findViewById(R.id.emptyElement));
        mListView.setOnItemClickListener(mOnItemClickListener);
        // An empty search text becomes the pattern "%", so the first list holds every contact
        // whose display name is not null.
        populateContactList("");
    }

	/**
	 * Matches names by prefix: the argument plus "%" is bound to the placeholder, so "An" becomes
	 * "An%". Rows come sorted by name in the locale's order, with id, name and photo id at indexes
	 * 0, 1 and 2, as the callers read them.
	 */
	private Cursor getContacts(String qText) {
		// Run query
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				android.provider.ContactsContract.Contacts.PHOTO_ID
				
		};
		String selection = ContactsContract.Contacts.DISPLAY_NAME
				+ " like ?";
		String[] selectionArgs = new String[] { qText + "%" };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// The rows are copied into the list, and the caller closes the cursor.
		return getContentResolver().query(uri, projection, selection, selectionArgs,
				sortOrder);
	}

	private void populateContactList(String qText) {
		aList = new ArrayList<HashMap<String,String>>();
		Cursor cursor = getContacts(qText);
		// The first two keys are bound to the row's image and name views; "id" has no matching
		// view but is read back by the click handler.
		String fields[] = new String[] {"contact_image","contact_name","id"};
		if (cursor.moveToFirst()) {
			do {
				String Name = cursor.getString(1);
				long Photo = cursor.getLong(2);
				String setURI;
				Boolean bImage;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				
				// The image setting is read again for each row and defaults to off.
				bImage = pref.getBoolean(SettingsActivity.PREF_SHOW_IMAGES, false);
			    if(bImage == true)
			    {
					// With images on, the photo id is appended to the data URI, so photo id 57
					// gives a URI ending in "/57".
					Uri photoUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI,
					        Photo);
				    setURI = photoUri + "";
				    Log.i("photoUri photoUri","photoUri photoUri = " +setURI);
			    }
			    else
			    {
			    	// With images off, a value ending in "/0" is used so the check below switches
			    	// to the default image.
			    	setURI = "data/" +  "0";
			    }
			    // a trailing "0" means the contact has no photo; use the default image resource
			    int indexHR = setURI.lastIndexOf("/") + 1;
			    // For example, ".../57" gives "57" and the URI is kept, while "data/0", or a photo
			    // id of 0, gives "0" and is replaced by the default drawable's resource id as a
			    // string.
			    String photoString = setURI.substring(indexHR);
			    if(photoString.equals("0"))
			    	setURI = String.valueOf(R.drawable.contact_b);
			    try
			    {
				    HashMap<String, String> hm = new HashMap<String,String>();
				    	hm.put(fields[0], setURI);
				        hm.put(fields[1], Name);
				        hm.put(fields[2], cursor.getString(0));
				    aList.add(hm);
			    }
			    catch(Exception e)
			    {
			    	
			    }
			} while (cursor.moveToNext());
		}
		cursor.close();

		mCursorAdapter = new SimpleAdapter(getBaseContext(), aList,
				R.layout.listview_name_row, fields, new int[] {R.id.contact_image,R.id.contact_name}
				);



		mListView.setAdapter(mCursorAdapter);
	}
	/**
	 * Does the same build as populateContactList, except that a disabled image setting forces the
	 * photo id to 0, which leads to the same default image.
	 */
	public void updateListView(String qText) {
		aList = new ArrayList<HashMap<String,String>>();
		Cursor cursor = getContacts(qText);
		String fields[] = new String[] {"contact_image","contact_name","id"};
		if (cursor.moveToFirst()) {
			do {
				String Name = cursor.getString(1);
				long Photo = cursor.getLong(2);
				if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.PREF_SHOW_IMAGES, false))
					Photo = 0;
				Uri photoUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI,
				        Photo);
			    String setURI = photoUri + "";
			    Log.i("photoUri photoUri","photoUri photoUri = " +photoUri);
			    int indexHR = setURI.lastIndexOf("/") + 1;
			    String photoString = setURI.substring(indexHR);
			    if(photoString.equals("0"))
			    	setURI = String.valueOf(R.drawable.contact_b);
			    try
			    {

			        HashMap<String, String> hm = new HashMap<String,String>();
			        hm.put(fields[0], setURI);
			        hm.put(fields[1], Name);
			        hm.put(fields[2], cursor.getString(0));
			        aList.add(hm);
			    }
			    catch(Exception e)
			    {
			    	
			    }
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		mCursorAdapter = new SimpleAdapter(getBaseContext(), aList,
				R.layout.listview_name_row, fields, new int[] {R.id.contact_image,R.id.contact_name}
				);

		mListView.setAdapter(mCursorAdapter);

	}
	@Override
	public void onResume() {
		super.onResume();

		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Refreshes after the detail screen returns, for any request or result code, keeping the
		// current search text.
		updateListView(mEditText.getText().toString());

	}
	

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes aList directly, which works because the adapter was built from this
			// same list.
			String myID = aList.get(position).get("id");
			Log.d("id received from previous","ContactList >>>>>>>>>>>>>>>>>>>>>>>>>>>>> activity"+myID);
			loadViewContact(myID);

		}

	};
	
	/**
	 * Looks up the display name for the id, leaving it null when no row matches, then starts the
	 * detail screen with the id and the name as extras under request code 2.
	 */
	private void loadViewContact(String Id) {

		String selection = ContactsContract.Contacts._ID+" = ?";
	    String[] selectionArgs = new String[] {Id};
	    Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
	            null,selection, selectionArgs, null);
	    String contactName = null;
	    if (cur.getCount() > 0) {
	        if (cur.moveToFirst()) {
	             contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        }
	    }
	    cur.close();
		Intent in = new Intent(this,ContactDetail.class);
		in.putExtra("uid", Id);
		in.putExtra("uName", contactName);
		startActivityForResult(in, 2);
	}
	
	
}
