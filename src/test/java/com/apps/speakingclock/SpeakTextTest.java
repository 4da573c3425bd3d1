/*
 * Drives the SpeakText activity under Robolectric and checks how it reacts to preferences, taps,
 * menu choices, system broadcasts and the brightness bar. Each test gets a new activity that setUp
 * has taken through its full start-up, and it reads back the newest shadow text-to-speech engine
 * to learn what was spoken. Tests that expect speech call engineReady first. In the broadcast
 * tests, a receiver starts SpeakText again, so the started intent is passed back through
 * controller.newIntent to reach the running activity.
 */
package com.apps.speakingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeakTextTest {

	private Application app;
	private ActivityController<SpeakText> controller;
	private SpeakText activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// setup() runs create, start and resume in order, so each test begins with a visible
		// activity that has already done its resume work.
		controller = Robolectric.buildActivity(SpeakText.class).setup();
		activity = controller.get();
	}

	// Plays the TTS engine: it knows US English and reports that it is ready
	private void engineReady() {
		// The language is registered before onInit fires, so a check for US English made during
		// initialisation finds it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	private String spoken() {
		// Robolectric returns null here when the newest engine instance has spoken nothing.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static String itIs() {
		// HOUR is the 12-hour field and reads 0 at noon and midnight, so 0 becomes 12: at 12:15
		// the hour part is 12, and at 15:40 it is 3.
		int hour = Calendar.getInstance().get(Calendar.HOUR);
		return Constants.SAY_IT_IS + (hour == 0 ? 12 : hour);
	}

	// Sends a broadcast as the system does and returns the intent the receiver started
	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric delivers broadcasts on the main looper, so the looper is idled before the
		// receiver's started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when the receiver started nothing, which the minute-tick test uses to show
		// that an announcement was skipped.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void speakingScreenFollowsPreferences() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While resumed, the activity must show a notification with this ticker text and hold a
		// wake lock.
		assertEquals("Speaking Clock", shadowOf(nm).getNotification(27).tickerText);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.AnalogClock01).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.DigitalClock01).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryPercentage).getVisibility());

		// commit() writes synchronously, so the new values are stored before the pause and resume
		// that read them again.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("clockSelector", "2").putBoolean("BatteryPercentage", false).commit();
		controller.pause();
		// Pausing must remove the notification and release the wake lock.
		assertNull(shadowOf(nm).getNotification(27));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();

		// After the resume, clockSelector "2" shows the digital clock, and battery percentage off
		// makes the image and the text INVISIBLE, so they keep their layout space.
		assertEquals(View.GONE, activity.findViewById(R.id.AnalogClock01).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.DigitalClock01).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.batteryImage).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.batteryPercentage).getVisibility());

		// The choices outlive the screen
		activity = controller.recreate().get();
		// recreate() builds a new activity instance, so this passes only if the clock choice is
		// read back from the stored preferences.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.DigitalClock01).getVisibility());
	}

	@Test
	public void tappingClockSpeaksTimeUnlessSilent() {
		engineReady();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		activity.findViewById(R.id.AnalogClock01).performClick();
		// In silent ringer mode a tap must produce no speech at all.
		assertNull(spoken());

		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		activity.findViewById(R.id.AnalogClock01).performClick();
		// A tap's sentence starts with the hour phrase and then a space, and the failure message
		// shows what was said.
		assertTrue(spoken(), spoken().startsWith(itIs() + " "));
	}

	@Test
	public void settingsMenuOpensPreferences() {
		// The test clicks the menu item with id 1 and expects it to start EditPreferences.
		shadowOf(activity).clickMenuItem(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditPreferences.class.getName(), started.getComponent().getClassName());

		ActivityController<EditPreferences> prefs = Robolectric.buildActivity(EditPreferences.class, started).setup();
		for (String key : new String[] { "SpeakPreferences", "TimeSelector", "BatteryPercentage", "clockSelector" })
			assertNotNull(key, prefs.get().findPreference(key));
		SharedPreferences pref = app.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);
		// While EditPreferences is resumed, the flag is true, and its pause clears it. Each
		// default passed to getBoolean is the opposite of the expected value, so a missing key
		// fails.
		assertTrue(pref.getBoolean(Constants.INSIDE_PREF, false));
		prefs.pause();
		assertFalse(pref.getBoolean(Constants.INSIDE_PREF, true));
	}

	@Test
	public void minuteTickAnnouncesTimeOutsidePreferences() {
		engineReady();
		Intent started = broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(SpeakText.class.getName(), started.getComponent().getClassName());
		// SINGLE_TOP lets the running instance receive the tick through newIntent instead of a
		// second copy being created.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		controller.newIntent(started);
		// A tick's announcement starts with the hour phrase and then a comma, where a tap uses a
		// space.
		assertTrue(spoken(), spoken().startsWith(itIs() + ","));

		app.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.INSIDE_PREF, true).commit();
		// With the inside flag set, as EditPreferences sets it while shown, the same tick starts
		// nothing.
		assertNull(broadcast(new Intent(Intent.ACTION_TIME_TICK)));
	}

	@Test
	public void repeatFollowsChosenInterval() throws Exception {
		// checkRepeat is private, so it is called by reflection. invoke boxes its boolean result,
		// which then equals the Boolean in each case.
		Method checkRepeat = SpeakText.class.getDeclaredMethod("checkRepeat", int.class);
		checkRepeat.setAccessible(true);
		// interval, minute, expected
		Object[][] cases = {
			{ "1", 7, true },
			{ "2", 5, true }, { "2", 7, false },
			{ "3", 10, true }, { "3", 5, false },
			{ "4", 30, true }, { "4", 10, false },
			{ "5", 30, false }, { "5", 0, true }, { "4", 0, true },
		};
		for (Object[] c : cases) {
			// The method reads this field, so setting it chooses the interval for the call that
			// follows.
			activity.timeIntervalPref = (String) c[0];
			assertEquals(c[0] + " at " + c[1], c[2], checkRepeat.invoke(activity, c[1]));
		}
	}

	@Test
	public void batteryBroadcastShowsPercentage() {
		// A level of 57 must show as the number, a space and a percent sign once the started
		// intent reaches the activity.
		Intent started = broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		controller.newIntent(started);
		assertEquals("57 %", ((TextView) activity.findViewById(R.id.batteryPercentage)).getText().toString());
	}

	@Test
	public void brightnessBarSetsScreenBrightness() {
		ContentResolver cr = app.getContentResolver();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.brightnessSeekbar);
		// Mode 1 is written first, so the last assertion proves that moving the bar changes it to
		// 0.
		Settings.System.putInt(cr, "screen_brightness_mode", 1);
		// chosen, expected
		int[][] moves = { { 200, 200 }, { 100, 100 }, { 20, 40 } };
		for (int[] move : moves) {
			bar.setProgress(move[0]);
			// 200 and 100 are stored unchanged, but 20 is stored as 40. The window brightness is
			// the same value scaled to 0 to 1, for example 40/255 ≈ 0.157.
			assertEquals(move[1], Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
			assertEquals(move[1] / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		}
		assertEquals(0, Settings.System.getInt(cr, "screen_brightness_mode", -1));
	}
}
