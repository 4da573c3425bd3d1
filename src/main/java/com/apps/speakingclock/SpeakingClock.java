/*
 * Shows the main layout and, when the analog clock is tapped, builds a spoken time string and
 * starts SpeakText with it in the SPEAK_TEXT extra.
 */
package com.apps.speakingclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AnalogClock;

import java.util.Calendar;

public class SpeakingClock extends Activity {

	String TAG = "SpeakingClock";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AnalogClock ac = findViewById(R.id.AnalogClock01);

		ac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speakNow();
			}
		});
	}

	public void speakNow() {

		Calendar cl = Calendar.getInstance();
		int currHour = cl.get(Calendar.HOUR);
		int currMinute = cl.get(Calendar.MINUTE);
		int am_pm = cl.get(Calendar.AM_PM);

		// HOUR runs 0–11, so 0 becomes 12. At 00:05 the text is "It is 12 5 a m", and minutes are
		// not zero-padded.
		if (currHour == 0)
			currHour = 12;
		String am_pm_string = "";

		if (am_pm == Calendar.PM)
			am_pm_string = "p m";
		else
			am_pm_string = "a m";

		String sayText = "It is " + currHour + " " + currMinute + " "
				+ am_pm_string;
		Intent intent = new Intent();
		intent.setClass(this,SpeakText.class);
		Bundle b = new Bundle();
		b.putString(Constants.SPEAK_TEXT, sayText);
		intent.putExtras(b);
		startActivity(intent);
	}
	

}
