/*
 * Relays battery level changes to SpeakText. Unless the preferences screen has set INSIDE_PREF, it
 * wraps the level in a Bundle and starts SpeakText, whose onNewIntent shows it as a percentage.
 */
package com.apps.speakingclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

public class BatteryChanged extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences pref = context.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);
		boolean insidePref = pref.getBoolean(Constants.INSIDE_PREF, false);
		if(insidePref == false) {
			Log.v("TimeChanged", "Received Broadcast");

			Bundle b = new Bundle();
			// EXTRA_LEVEL falls back to 0 when the broadcast lacks it, so SpeakText would show "0
			// %".
			int percentage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
			Intent intent2 = new Intent();
			b.putInt(Constants.PERCENTAGE, percentage);
			intent2.putExtras(b);
			// NEW_TASK is required to start an activity from a receiver context. SINGLE_TOP sends
			// the intent to the running SpeakText's onNewIntent.
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setClass(context,SpeakText.class);
			context.startActivity(intent2);	
		}
	}

}
