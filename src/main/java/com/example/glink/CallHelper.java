package com.example.glink;

import android.content.Context;

// SKELETON: to be written
public class CallHelper {
	public static CallHelper getInstance(Context ctx) { throw new UnsupportedOperationException("TODO"); }
	public void startCallMonitor() { throw new UnsupportedOperationException("TODO"); }
	public void stopCallMonitor() { throw new UnsupportedOperationException("TODO"); }
	public void startSMSMonitor() { throw new UnsupportedOperationException("TODO"); }
	public void stopSMSMonitor() { throw new UnsupportedOperationException("TODO"); }
}
