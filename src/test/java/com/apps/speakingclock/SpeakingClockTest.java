package com.apps.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
		activity.findViewById(R.id.AnalogClock01).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpeakText.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra(Constants.SPEAK_TEXT).startsWith("It is "));
	}
}
