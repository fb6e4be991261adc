package com.example.glink;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class CallDetectService extends Service {

    private CallHelper callHelper;
    SharedPreferences pref;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	Utils.INSTANCE.saveDate(CallDetectService.this,"isDialogAllowed","no");
        callHelper = CallHelper.getInstance(this);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int res = super.onStartCommand(intent, flags, startId);
        if (pref.getBoolean(SettingsActivity.PREF_ENABLE_CALLLOG, false)) {
            callHelper.startCallMonitor();
        }
        if (pref.getBoolean(SettingsActivity.PREF_ENABLE_SMSLOG, false)) {
            callHelper.startSMSMonitor();
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            callHelper.stopCallMonitor();
            callHelper.stopSMSMonitor();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
