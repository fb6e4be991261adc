/*
 * Records the device's total received and sent byte counters when the screen opens and launches a
 * speed test through ConnectionUtils. A Handler then re-posts the same Runnable each second to
 * show how many bytes each counter has moved since opening, and onDestroy removes it to end the
 * loop.
 */
package com.example.glink;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import garlatra.glink.R;

/** Shows the bytes received and sent since this screen was opened,
 *  using the TrafficStats class, and starts a speed test.
 */
public class Speed extends Activity {
	
	// Standard variables and handlers for running a thread every so often
	private Handler mHandler = new Handler();
    private long mStartRX = 0;
    private long mStartTX = 0;
    
    // The main listener. This function is run every second
    private final Runnable mRunnable = new Runnable() {
        public void run() {
        	TextView RX = (TextView) findViewById(R.id.RX);
        	TextView TX = (TextView) findViewById(R.id.TX);
        	
        	// Get the amount of data transferred since mStartRX and TX
	        long rxBytes = TrafficStats.getTotalRxBytes()- mStartRX;
	        // The figures are totals, not rates: a start of 1,000,000 and a current count of
	        // 1,250,000 shows 250000.
	        RX.setText(Long.toString(rxBytes)); 
	        
	        long txBytes = TrafficStats.getTotalTxBytes()- mStartTX;
	        TX.setText(Long.toString(txBytes)); 

	        // Run again
	        mHandler.postDelayed(mRunnable, 1000);	            
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed);
        
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        // When either counter is unavailable, only the alert is shown; neither the speed test nor
        // the update loop starts.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Uh Oh!");
            alert.setMessage("Your device does not support traffic stat monitoring.");
            alert.show();
        } else {
        	ConnectionUtils connectionUtils = new ConnectionUtils(Speed.this);
        	connectionUtils.SpeedTest(Speed.this);
        	
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback ends the loop, which would otherwise keep re-posting
        // itself after the views are gone.
        mHandler.removeCallbacks(mRunnable);
    }
}
