/*
 * Starts the app as the launcher does and checks that a tap on its analog clock opens SpeakText
 * with the time as the text to speak. The default zone is swapped for one reading 12:30 just for
 * the click, which fixes the expected sentence.
 */
package com.apps.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakingClockTest {

	// The start: the launcher activity that the manifest names, whose clock opens the speaking screen
	@Test
	public void launcherClockOpensSpeakingScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SpeakingClock.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(SpeakingClock.class, launch).setup().get();
		// A zone where the clock reads 12:30 now
		TimeZone zone = TimeZone.getDefault();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// At 15:10 UTC this is 750 − 910 = −160 minutes.
		int minutes = 12 * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
		// Wrapping turns −160 into 1280 minutes, a +21:20 offset, and 15:10 + 21:20 gives 12:30.
		TimeZone.setDefault(new SimpleTimeZone((minutes + 1440) % 1440 * 60000, "noon"));
		activity.findViewById(R.id.AnalogClock01).performClick();
		// The real zone is restored at once so later tests are unaffected.
		TimeZone.setDefault(zone);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpeakText.class.getName(), started.getComponent().getClassName());
		assertEquals("It is 12 30 p m", started.getStringExtra(Constants.SPEAK_TEXT));
	}
}
