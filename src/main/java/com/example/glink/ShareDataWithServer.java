/*
 * Posts a list of messages to a server action in the background, then, on the main thread, reads
 * the reply as JSON whose "return" must be "true" and whose "items" array becomes a list of string
 * maps for the Response. A reply that fails either check, or is not JSON at all, goes to onFailed
 * unchanged. Only on success are the messages written to the local database and the backup time
 * saved.
 */
package com.example.glink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends messages to the server action it is given, as JSON. When the server takes them, they are
 * recorded as backed up and the backup time is saved under "lastBackup".
 */
@SuppressLint("SimpleDateFormat")
public class ShareDataWithServer extends AsyncTask<String, Void, String> {

	private Context mContext;
	private String mAction;
	private ArrayList<MakeMessageLog> mList;
	private Response mResponse;

	public ShareDataWithServer(Context ctx, String action, ArrayList<MakeMessageLog> list, Response response) {
		mContext = ctx;
		mAction = action;
		mList = list;
		mResponse = response;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = new Gson().toJson(mList);
		String url = global.AppUrl + "RUNTIME=true&n=ok&a=" + mAction;
		try {
			return new ConnectionUtils(mContext).SendRequest(json, url);
		} catch (IOException e) {
			// An I/O failure yields "", which the JSON parse in onPostExecute rejects, so it ends
			// in onFailed.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		List<HashMap<String, String>> items;
		try {
			JSONObject obj = new JSONObject(result);
			if (!obj.getString("return").equals("true")) {
				mResponse.onFailed(result);
				return;
			}
			items = new Gson().fromJson(obj.getJSONArray("items").toString(), new TypeToken<List<HashMap<String, String>>>() {}.getType());
		} catch (Exception e) {
			mResponse.onFailed(result);
			return;
		}
		DatabaseHandler db = new DatabaseHandler(mContext);
		for (MakeMessageLog item : mList) {
			db.addMessageInfo(item);
		}
		Utils.INSTANCE.saveDate(mContext, "lastBackup", new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date()));
		mResponse.onSucces(items);
	}
}
