/*
 * Shows the locally stored call log as a list and lets the user delete an entry through a
 * long-press context menu. setMyView builds the adapter over aList and fills it from
 * DatabaseHandler, formatting each row's time and duration. An empty log swaps in a separate empty
 * layout. Deleting sends the call id to the server with AsyncHttpClient. Only when the JSON reply
 * says true is the row removed from the local database and from aList. While the activity is
 * resumed, a broadcast rebuilds the whole view.
 */
package com.example.glink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import garlatra.glink.R;

public class HomeCallLog extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	/**
	 * Rows behind mAdapter, one map per call with the keys listed in setMyView; a context-menu
	 * position indexes straight into it.
	 */
	private List<HashMap<String, String>> aList;
	private SimpleAdapter mAdapter ;
	private Context ctx;
	/**
	 * Assigned only in onContextItemSelected, and the delete response handler reads it later, so a
	 * delete has to start from there.
	 */
	private DatabaseHandler db;
	private Activity	myactivity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.myactivity = this;
	setMyView();
		
	}
	
	public void setMyView(){
		setContentView(R.layout.call_log);
		ctx=this;
		String[] from = {"callImage","nameOrNum","timeOfCall","callDuration"};
		aList =new ArrayList<HashMap<String,String>>();
		mAdapter = new SimpleAdapter(getBaseContext(), aList, R.layout.call_log_layout, from, new int[] {R.id.image,R.id.contactName,R.id.callTime,R.id.callDuration});
		listView=(ListView)findViewById(R.id.callLogListView);
		listView.setAdapter(mAdapter);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(this);
		populateListView();
		mAdapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * Appends the database rows to aList as it stands and refreshes the adapter; it does not clear
	 * aList first.
	 */
	public void setList(){
		populateListView();
		mAdapter.notifyDataSetChanged();
	}

	
	private void populateListView(){
		///Retrieve all the call log from local database and populate list view here
		DatabaseHandler db = new DatabaseHandler(HomeCallLog.this);
		List<MakeCallLog>  allCallLog = db.getAllLogFromLocalDB();
		
		int size = allCallLog.size();
		// With no rows the whole content view is replaced, so the list view set up in setMyView is
		// no longer shown.
		if(size==0){
			
			/*When the call log is empty*/
			setContentView(R.layout.empty_call_log_layout);
		}else{
			// Walks the database list from the end, so the last row returned becomes the first row
			// shown.
			for(int forLoop=size-1 ; forLoop>=0 ; forLoop --)
			{
				
				MakeCallLog item = allCallLog.get(forLoop);
				String callType= item.getCallType(); 
				String callDisplayName = item.getNameOrNumber(); 
				String callTime =item.getClientTime(); 
				String callDuration = item.getCallDuration();
				
				String duration = makeTime(callDuration);

				callTime = mkDate(callTime);
				
				// A call type other than DIALED, MISSED or RECEIVED keeps 0, which is stored as
				// the string "0".
				int imageRes=0;
				
				if(callType.equals("DIALED")){
					imageRes = R.drawable.dialed_num1;
				}else if (callType.equals("MISSED")) {
					imageRes = R.drawable.missed_num;
				}else if (callType.equals("RECEIVED")) {
					imageRes = R.drawable.rec_num;
				}

				try {
					
					HashMap<String,String> hm = new HashMap<String,String>();
					 // SimpleAdapter binds a string to an ImageView by reading it as a resource id
					 // when it parses as an integer, so the drawable id is stored as text.
					 hm.put("callImage",(imageRes)+"");
					 hm.put("nameOrNum",callDisplayName );
					 hm.put("timeOfCall",callTime);
					 hm.put("callDuration",duration);
					 aList.add(hm);	
					 
				} catch (Exception e) {
					
				}
				
			}
		}
		
		
	}
	
	
/**
 * Rewrites "year-month-day time" as "day/month/year time" by splitting on the space and then on
 * dashes. A value with too few parts throws inside the try, and the input comes back unchanged.
 */
private String  mkDate(String date){
		
		String tdate;
		String ttime;
		
		try {
		
		String[] separated  = date.split(" ");
		tdate = separated[0];
		ttime = separated[1];
		
		String tyear;
		String tmonth;
		String tday;
		separated  = tdate.split("-");
		tyear = separated[0];
		tmonth = separated[1];
		tday = separated[2];
		tdate=tday+"/"+tmonth+"/"+tyear+" "+ttime;
		
		date=tdate;
		
		} catch (Exception e) {
					
		}
		
		
		return date;
}


/**
 * Turns a count of seconds into hh:mm:ss. For 3725, sec = 5 and temp = 62, so min = 2 and hrs = 1,
 * giving "01:02:05"; for 45 only sec is set, giving "00:00:45".
 */
private String makeTime(String duration) {
	
	int sec=0; int min=0; int hrs=0;
	
	int durationInt = Integer.parseInt(duration);
	Log.i("durationInt ##########","#################################################"+durationInt);
	
	if(durationInt>=60){
		sec= durationInt%60;
		int temp = durationInt/60;
		if(temp>=60){
			min = temp%60;
			hrs = temp/60;
		}else{
			min=temp;
		}
	}else{
		sec=durationInt;
	}
	
String seconds = sec+"";
String minuts = min+"";
String hours = hrs+"";

// Each part is padded to two digits; hours of 100 or more keep all their digits.
if(seconds.length()==1){seconds="0"+seconds;}
if(minuts.length()==1){minuts="0"+minuts;}
if(hours.length()==1){hours="0"+hours;}

Log.i("My Time ##########","#################################################"+hrs+":"+min+":"+sec);

	return hours+":"+minuts+":"+seconds;
	
}

	
	/**
	 * Rebuilds the whole screen: setMyView reloads the layout, makes a fresh aList and adapter,
	 * and refills them from the database.
	 */
	private BroadcastReceiver updateCallLogReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			aList.clear();
			setMyView();
			
		}
	};
	
	
	/*For Context Menu*/
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contex_menu, menu);
        menu.setHeaderTitle("Select an Option");	
        menu.setHeaderIcon(R.drawable.call_log);
    }
	
	/**
	 * On Context Menu select
	 */
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {

	  boolean isSelected = false;
	  AdapterView.AdapterContextMenuInfo info = null;

	  String time="";
	  switch (item.getItemId()) {

		case R.id.menu_delete :
			
			
	
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			HashMap<String,String> map = aList.get(info.position);
			
			// The row's id is looked up by its displayed time, which mkDate has already
			// reformatted.
			time = map.get("timeOfCall");//Time Id
			db = new DatabaseHandler(HomeCallLog.this);
			String call_id = db.getCallId(time);

			// The row is removed from aList only later, in the server response handler, using this
			// same position.
			HomeCallLog.this.deleteCurrentCallLogFromServer(call_id,info.position);
			
			
			isSelected= true;
			break;
	  default :
	   isSelected = super.onContextItemSelected(item);
	   break;
	  }

	  return isSelected;

	 }
	 
	 
	    
	 
	 /**
	  * Sends a GET with key, call_id and apimode as a URL-encoded query string appended to
	  * global.AppUrl. The local row and the list entry are dropped only after a successful reply.
	  */
	 public void deleteCurrentCallLogFromServer(final String call_id,final int position){
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			
			
			params.add(new BasicNameValuePair("key","YOUR_API_KEY"));
			params.add(new BasicNameValuePair("call_id",call_id));
			params.add(new BasicNameValuePair("apimode","1"));
				
			
			String paramString = URLEncodedUtils.format(params, "utf-8");
			
			String url=global.AppUrl;
			
			
			url=url+paramString;
			
			Log.i("Link...Delete..............",""+global.AppUrl);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
			ProgressDialog mDialog;

		 	@Override
			public void onStart() {
				
				// The dialog is shown when the request starts and is closed in onFinish, which
				// runs after either success or failure.
				mDialog = ProgressDialog.show(ctx,"Home Call Log",
				"Deleting Call Log");
			}

		 	
			@Override
			public void onSuccess(String response) {
		
				
				System.out.println(response);
				
				
				try {
				
				JSONObject obj = new JSONObject(response);
				// Deletion goes ahead only when the "return" field is exactly the string "true"; a
				// missing field or bad JSON lands in the catch below.
				boolean result = obj.getString("return").equals("true");
				
					if(result){
							Log.v("cccccccccccccccccccccccccccccccccccccccccccccccccccccccc 1", "ccccccccccccccccc"+call_id);
							boolean isDeletedFromDB = db.deleteCallInfo(call_id);
							if(isDeletedFromDB){
								Log.v("cccccccccccccccccccccccccccccccccccccccccccccccccccccccc2", "ccccccccccccccccc"+call_id);
								aList.remove(position);
								mAdapter.notifyDataSetChanged();	
								
								Toast.makeText(ctx, "Item Deleted! " + isDeletedFromDB,Toast.LENGTH_SHORT).show();
								
									/*Show the empty layout once no calls remain*/
									int callCount = db.getCallCount();
									Log.v("ccccccccccccc call Count", "call Count  = "+callCount);
									
									if(callCount==0){
										setContentView(R.layout.empty_call_log_layout);
									}
									
					}
					
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("My Server Delete Response onSuccess"," onSuccess"+response);
			}

			
			@Override
			public void onFinish() {
				mDialog.dismiss();

			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(ctx, "onFailure .>>>>>>>>>>>>>>>>>>>>>>>>>>>>: ",
				Toast.LENGTH_LONG).show();
				Log.i("My Server Delete Response","onFailure");
				error.printStackTrace();
			}
			});
			
		}


	/**
	 * Tapping a row does nothing; rows are acted on only through the long-press context menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    // The receiver is registered only while the activity is in the foreground and is
	    // unregistered in onPause, so broadcasts sent while paused do not rebuild the list.
	    IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.updateCallLog");
		registerReceiver(updateCallLogReceiver, filter);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    unregisterReceiver(updateCallLogReceiver);
	}
	
	
}
