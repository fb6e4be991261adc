/*
 * Lists contacts whose display name starts with the search text, 30 at a time, each row with a
 * photo, a name and a details line. Each load runs in a ListViewContactsLoader task that reads one
 * page of contacts and their data rows off the UI thread, then appends the rows to the
 * MatrixCursor that was current when the task started and hands that cursor to the
 * SimpleCursorAdapter. mContactOffset and mTotalContactInSearch decide whether the load-more
 * footer shows. A search change or a return from the detail screen resets the offset and starts a
 * fresh cursor, while the footer advances the offset and appends.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import garlatra.glink.R;

public class ContactsWithImage extends Activity{
	private EditText mTxtsearch;
	private MatrixCursor mMatrixCursor;
	private SimpleCursorAdapter mAdapter;
	private ListViewContactsLoader mListViewContactsLoader;
	private ListView mListContacts;
	private View mLoadMore;
	private ProgressDialog mDialog;
	/**
	 * Page size, used both as the query limit and as the step for mContactOffset.
	 */
	private static int UPER_LIMIT = 30;
	private int mContactOffset = 0; 
	private int mTotalContactInSearch =0;
	/**
	 * Only the first load shows the progress dialog; text changes and footer clicks clear this
	 * flag.
	 */
	private boolean mIsDialogShow = true;
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.tab_contact_list);

  mTxtsearch = (EditText) findViewById(R.id.txt_contact_search);
  // The search box is pre-filled before the watcher is attached, so this setText does not start a
  // load of its own.
  String textSearch = getIntent().getStringExtra("TXTSEARCH");
  
  if(textSearch !=null)
  {
	  mTxtsearch.setText(textSearch.toString().trim());
  }
  mTxtsearch.addTextChangedListener(new TextWatcher() {

   @Override
   public void onTextChanged(CharSequence s, int start, int before,
     int count) {
	   // The new, empty cursor must be in place before loadMyContacts, because the loader takes
	   // mMatrixCursor when it is constructed; the list keeps showing the old rows until that task
	   // swaps the new cursor in.
	   mMatrixCursor = null;
	   mMatrixCursor = new MatrixCursor(new String[] { "_id", "name", "photo", "details" });

    mAdapter.notifyDataSetChanged();
    mContactOffset = 0;
    mIsDialogShow = false;
    loadMyContacts(mTxtsearch.getText().toString().trim());
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
     int after) {

   }

   @Override
   public void afterTextChanged(Editable s) {
   }
  });
  // Puts the text cursor after any pre-filled text.
  mTxtsearch.setSelection(mTxtsearch.getText().length());
  mListContacts = (ListView) findViewById(R.id.tv_listview);
  mLoadMore = LayoutInflater.from(ContactsWithImage.this).inflate(R.layout.footerview,null);
  mLoadMore.setOnClickListener(mOnClickListener);
  // The footer is added before setAdapter and removed right after, so the list wraps its adapter
  // for footers and can take this one again in onPostExecute once a page shows that more rows
  // remain.
  mListContacts.addFooterView(mLoadMore);
  // Starts with no cursor. The name, photo and details columns fill the two text views and the
  // image; photo holds either a drawable id as a string or a cached file path, and the adapter's
  // image binding accepts both.
  mAdapter = new SimpleCursorAdapter(getBaseContext(),
    R.layout.listview_layout, null, new String[] { "name",
      "photo", "details" }, new int[] { R.id.txt, R.id.flag,
      R.id.cur }, 0);

  mMatrixCursor = new MatrixCursor(new String[] { "_id", "name", "photo", "details" });

  TextView emTextView = (TextView) findViewById(R.id.emptyElement);
  mListContacts.setEmptyView(emTextView);
  mListContacts.setAdapter(mAdapter);
  mListContacts.removeFooterView(mLoadMore);
  mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   @Override
   public void onItemClick(AdapterView<?> parent, View v,
     int position, long id) {
    // id is the row's _id, which the loader sets to the contact id.
    String item = id + "";
    loadViewContact(item.toString().trim());
   }
  });
  try {
  loadMyContacts(mTxtsearch.getText().toString().trim());
  }catch (Exception e) {
}
 }

 // "load more" footer: fetch the next page of contacts
 private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		mListContacts.removeFooterView(mLoadMore);
		mIsDialogShow = false;
		if(mTotalContactInSearch > mContactOffset)
		{
			// Moves to the next page, so offset 0 becomes 30 and rows 30 to 59 are read; the
			// footer was removed first so it can't be clicked again during the load.
			mContactOffset = mContactOffset + UPER_LIMIT;
			loadMyContacts(mTxtsearch.getText().toString().trim());
		}
		
	}
};
 private void loadMyContacts(String qText) {
	  // The loader's constructor starts the task, so nothing else needs to be called.
	  mListViewContactsLoader = new ListViewContactsLoader(qText);
 }

 private Cursor getContactsByName(String temp) {
  Uri uri = ContactsContract.Contacts.CONTENT_URI;
  String[] projection = new String[] { ContactsContract.Contacts._ID,
    ContactsContract.Contacts.DISPLAY_NAME };
  String selection =  ContactsContract.Contacts.DISPLAY_NAME
			+ " like ?";
  String[] selectionArgs = new String[] { temp + "%" };
  // The offset and page size are appended to the sort order as a SQL limit clause, so offset 30
  // gives "... ASC limit 30,30", which is rows 30 to 59.
  String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC limit "+mContactOffset+","+UPER_LIMIT;
  // unpaged query only to count all matches
  Cursor cur = getContentResolver().query(uri, projection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
  // Set from the loader's background thread; onPostExecute and the footer click read it
  // afterwards.
  mTotalContactInSearch = cur.getCount();
  cur.close();
  return getContentResolver().query(uri, projection, selection, selectionArgs,
    sortOrder);

 }

 /**
  * The constructor starts the load: the contacts are read off the UI thread, and their rows are
  * added on it to the rows cursor taken at the start, which the list then shows.
  */
 private class ListViewContactsLoader extends AsyncTask<Void, Void, Cursor> {

  private String qText;
  /**
   * Taken at construction, so a later replacement of mMatrixCursor does not change which cursor
   * this task fills.
   */
  private MatrixCursor mRows = mMatrixCursor;
  private ArrayList<Object[]> mNewRows = new ArrayList<Object[]>();
  ListViewContactsLoader(String qText)
  {
	   this.qText = qText;
	   execute();
    
  }
  public void onPreExecute() {
	  if(mIsDialogShow) {
		  mDialog = ProgressDialog.show(ContactsWithImage.this, "Importing Contacts",
			        "please wait");
	   mDialog.setCancelable(false); 
	  }
  }

  public Cursor doInBackground(Void... params) {

   Cursor cursor = null;
   try {
    Log.d("I am in", "doInBackground");
    Cursor mContactsCursor = getContactsByName(qText);
    Log.d("cursor count is", "" + mContactsCursor.getCount());
    if (mContactsCursor.moveToFirst()) {
     do {
      long contactId = mContactsCursor.getLong(mContactsCursor.getColumnIndex("_ID"));
      Uri dataUri = ContactsContract.Data.CONTENT_URI;
      // Fetches every data row of this contact, one per stored detail, by its numeric id.
      Cursor dataCursor = getContentResolver().query(
        dataUri,
        null,
        ContactsContract.Data.CONTACT_ID + "=" + contactId,
        null,
        null);
      // photoPath defaults to the default drawable's resource id as a string and is replaced only
      // when a photo row has a non-null blob.
      String displayName = "", nickName = "", homePhone = "", mobilePhone = "", workPhone = "", photoPath = String.valueOf(R.drawable.contact_b), homeEmail = "", workEmail = "", companyName = "", title = "";
      if (dataCursor.moveToFirst()) {
       // The display name is taken from the first data row.
       displayName = dataCursor
         .getString(dataCursor
           .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
       do {
        if (dataCursor
          .getString(
            dataCursor
              .getColumnIndex(ContactsContract.Data.MIMETYPE))
          .equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
         companyName = dataCursor
           .getString(dataCursor
             .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
         title = dataCursor
           .getString(dataCursor
               .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
        }
        		
        if (dataCursor
          .getString(
            dataCursor
              .getColumnIndex(ContactsContract.Data.MIMETYPE))
          .equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
         // data15 is the column that holds the photo blob in photo rows.
         byte[] photoByte = dataCursor.getBlob(dataCursor.getColumnIndex("data15"));
         if(photoByte != null)
         {
         Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte,
           0, photoByte.length);
         // cache the photo as a PNG so the list can show it by path
         File directory = getBaseContext().getCacheDir();
         // Each contact id gets one cache file, so contact 42 writes wpta_42.png in the app cache
         // directory, overwriting any earlier copy.
         File tmpFile = new File(directory.getPath() + "/wpta_" + contactId + ".png");
         try {
          FileOutputStream out = new FileOutputStream(tmpFile);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.flush();
          out.close();
         } catch (Exception e) {
          e.printStackTrace();
         }
         photoPath = tmpFile.getPath();
         }

        }
       } while (dataCursor.moveToNext());
       // Joins only the non-empty values: each labelled value goes on its own line, then company
       // and title, so company C and title T give "C,T".
       String details = "";
        
            if(homePhone != null &&!homePhone.equals("")){
      			details += "HomePhone : " + homePhone +"\n";
      		}
      		if(mobilePhone != null &&!mobilePhone.equals("")){
      			details += "MobilePhone : " + mobilePhone +"\n";
      		}
      		if(workPhone != null &&!workPhone.equals("")){
      			details += "WorkPhone : " + workPhone + "\n";
      		}
            if(nickName != null &&!nickName.equals("")){
      			details += "NickName : " + nickName + "\n";
      		}
            
            
    		if(homeEmail != null && !homeEmail.equals("")){
      			details += "HomeEmail : " + homeEmail + "\n";
      		}
      		if(workEmail != null && !workEmail.equals("")){
      			details += "WorkEmail : " + workEmail + "\n";
      		}
    		if(companyName != null && !companyName.equals("")){
      			details += companyName +",";
      		}
    		if(title != null && !title.equals("")){
      			details += title;
      		}
       // A row is added only for a contact with at least one data row; its _id is the contact id
       // that the click handler passes on.
       mNewRows.add(new Object[] { Long.toString(contactId), displayName, photoPath,
    		   details
		   });
      }
      dataCursor.close();

     } while (mContactsCursor.moveToNext());
    }
    mContactsCursor.close();
    // Returns the captured rows cursor; if any step throws, null is returned, and the rows
    // collected so far are still appended in onPostExecute.
    cursor = mRows;
   } catch (Exception e) {
   }

   return cursor;
  }

  public void onPostExecute(Cursor result) {
   // Rows from earlier pages stay in this cursor, so each page extends the list instead of
   // replacing it.
   for (Object[] row : mNewRows) {
    mRows.addRow(row);
   }
   mAdapter.swapCursor(result);
   if(mDialog != null) {
    mDialog.dismiss();
   }
   // With 75 matches, the pages at offsets 0 and 30 leave 75 not below 30 or 60, so the footer
   // shows; after the page at 60, 75 < 90 hides it. The footer count check keeps it from being
   // added twice.
   if(mTotalContactInSearch < mContactOffset+UPER_LIMIT)
   {
	   mListContacts.removeFooterView(mLoadMore);
   }
   else if (mListContacts.getFooterViewsCount() == 0)
   {
	   mListContacts.addFooterView(mLoadMore);
   }

   mAdapter.notifyDataSetChanged();
  }

 }

 /**
  * Same lookup as in ContactList: the name by id, null when there is none, then the detail screen
  * under request code 2.
  */
 private void loadViewContact(String Id) {

		String selection = ContactsContract.Contacts._ID + " = ?";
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
	    Log.d("hy ", " i am here "+Id);
		Intent in = new Intent(this,ContactDetail.class);
		in.putExtra("uid", Id);
		in.putExtra("uName", contactName);
		startActivityForResult(in, 2);
	}

 @Override
 protected void onActivityResult(int requestCode, int responseCode, Intent data)
 {
  super.onActivityResult(requestCode, responseCode, data);
  // Starts an empty cursor and the first page, so the reload does not repeat existing rows.
  mMatrixCursor = null;
  mMatrixCursor = new MatrixCursor(new String[] { "_id", "name", "photo", "details" });
  mContactOffset = 0;

  	
	// mIsDialogShow is left unchanged, so the dialog appears only if no search edit or footer
	// click came before.
	loadMyContacts(mTxtsearch.getText().toString().trim());
  
 }
}
