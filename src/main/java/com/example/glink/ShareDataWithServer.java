package com.example.glink;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

// SKELETON: to be written
public class ShareDataWithServer extends AsyncTask<String, Void, String> {
	public ShareDataWithServer(Context ctx, String action, ArrayList<MakeMessageLog> list, Response response) { throw new UnsupportedOperationException("TODO"); }
	@Override protected String doInBackground(String... params) { throw new UnsupportedOperationException("TODO"); }
}
