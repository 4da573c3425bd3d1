/*
 * Settings screen built from R.xml.preferences. While it is resumed it stores INSIDE_PREF as true
 * in the appPref file. The TimeChanged and BatteryChanged receivers check that flag so they do not
 * start SpeakText over this screen. onPause clears it again.
 */
package com.apps.speakingclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EditPreferences extends PreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means no saved instance state is restored.
		super.onCreate(null);

		addPreferencesFromResource(R.xml.preferences);
	}
	
    public void onResume() {
    	super.onResume();
    	SharedPreferences pref = getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);

    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean(Constants.INSIDE_PREF, true);

    	// commit writes synchronously, so the flag is stored before the next broadcast is handled.
    	editor.commit();

    }
    
    public void onPause() {
    	super.onPause();
    	SharedPreferences pref = getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean(Constants.INSIDE_PREF, false);
    	
    	editor.commit();

    }
    
    
}
