/*
 * Full-screen clock that speaks the time and shows the battery level. onCreate registers
 * TimeChanged and BatteryChanged. Each broadcast restarts this activity as single-top, so its
 * intent arrives in onNewIntent. Battery intents carry a percentage extra and update the label.
 * Time ticks carry no extras and call speakNow when text-to-speech is ready, speaking is enabled
 * and the ringer is normal. onResume takes a screen wake lock and reloads the preferences for
 * clock face, battery display and repeat interval, and onPause releases the lock.
 */
package com.apps.speakingclock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Locale;

public class SpeakText extends Activity implements
TextToSpeech.OnInitListener {

	private TextToSpeech mTts;
	private static final String TAG = "TextToSpeechDemo";
	/**
	 * Only onInit sets this to true, once the US voice is usable. Every speaking path checks it,
	 * so nothing is sent to the engine before it is ready.
	 */
	private boolean shouldISpeak = false;
	// Screen wake lock
	PowerManager.WakeLock wl;
	/**
	 * These four fields are filled by getPreferences from onResume. Their defaults match the
	 * values onCreate writes on first launch.
	 */
	boolean speakPref;
	String timeIntervalPref;
	boolean batteryPercentagePref;
	String clockSelectorPref;
	int clockPreference;
	/**
	 * Both receivers are registered in onCreate with this activity and unregistered in onDestroy.
	 */
	private BroadcastReceiver timeReceiver;
	private BroadcastReceiver batteryReceiver;

	ImageView batteryImage;
	TextView batteryPercentage;
	TextView percentTV;
	NotificationManager mNM;
	AnalogClock ac;
	DigitalClock dc;
	
	private InterstitialAd interstitial;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
        // Look up the AdView as a resource and load a request.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);
        
        // After the interstitial finishes loading, a Handler on the main thread calls
        // displayInterstitial 30000 ms (30 seconds) later.
        interstitial.setAdListener(new AdListener()  {
        	public void onAdLoaded() {
            	Handler handler = new Handler();
            	handler.postDelayed(new Runnable(){
            		public void run() {
               			displayInterstitial();
               		}
               	}, 30000);
        		
        	}
        });
        
		ac = findViewById(R.id.AnalogClock01);
		dc = findViewById(R.id.DigitalClock01);
		
		ac.setMinimumWidth(50);
		dc.setTextSize(50);
		
		percentTV = findViewById(R.id.batteryPercentage);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/mom_ty.ttf");
		percentTV.setTypeface(tf);

	
		
		batteryImage = findViewById(R.id.batteryImage);
		// This looks up the same view id as percentTV. percentTV receives the text, and this field
		// is used only to toggle visibility.
		batteryPercentage = findViewById(R.id.batteryPercentage);
		IntentFilter timeFilter;
		
		// Setup broadcast receivers
		timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeReceiver = new TimeChanged();
		// ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
		// runtime, like this one.
		this.registerReceiver(timeReceiver, timeFilter);
		batteryReceiver = new BatteryChanged();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// the label fills in without waiting for a change.
		this.registerReceiver(batteryReceiver, batteryFilter);
		
		mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Notification notification = new Notification(R.drawable.icon, "Speaking Clock",
                System.currentTimeMillis());
        Intent intent2 = new Intent();
        intent2.setClass(this,SpeakText.class);
        // Tapping the notification sends this extra-less single-top intent back, which onNewIntent
        // treats like a time tick. Id 27 is the one cancelled in onPause.
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent2, 0);

        notification.setLatestEventInfo(this, "Speaking Clock",
                "", contentIntent);
        
        mNM.notify(27, notification);
        
		// Tapping a clock face speaks at once and bypasses checkRepeat. The text-to-speech,
		// preference and ringer checks still apply.
		ac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check if mTts is initialized or not.
				if ((shouldISpeak == true) && (speakPref == true)) {
					if (checkMode()) {
						speakWhenTouched();
					}
				}
			}
		});
		
		dc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check if mTts is initialized or not.
				if ((shouldISpeak == true) && (speakPref == true)) {
					if (checkMode()) {
						speakWhenTouched();
					}
				}
			}
		});
		       
        // TextToSpeech initializes asynchronously and reports to onInit, because this activity is
        // passed as the listener.
        mTts = new TextToSpeech(this, this);
        
        SharedPreferences prefs2 = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs2.edit();
		editor.putBoolean("SpeakPreferences", true);
		editor.putString("TimeSelector", "1");
		editor.putBoolean("BatteryPercentage", true);
		editor.putString("clockSelector", "1");
		// The editor's changes apply only on commit. The defaults are therefore stored only when
		// "SpeakPreferences" has never been saved; otherwise they are discarded.
		if (!prefs2.contains("SpeakPreferences"))
			editor.commit();
		
		final SeekBar brightnessSeekbar = findViewById(R.id.brightnessSeekbar);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		// The seek bar is stretched to the full display width in pixels.
		brightnessSeekbar.getLayoutParams().width = width;
		
		brightnessSeekbar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
			static final int SCREEN_MODE_AUTO = 1;
			int brightness = 10;

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// The value is clamped so brightness never drops below 40. For example, a progress
				// of 10 is used as 40.
				if (progress < 40)
					progress = 40;

				Log.v(TAG, "Progress changed");

				ContentResolver cr = getContentResolver();
				boolean isAuto = Settings.System.getInt(cr,
						SCREEN_BRIGHTNESS_MODE, -1) == SCREEN_MODE_AUTO;
				// Automatic brightness is switched off so the value can be set manually
				if (isAuto) {
					Log.v(TAG, "Setting to manual");
					Settings.System.putInt(cr, SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, progress);
				}

				// Progress is written as the system brightness, then read back with progress as
				// the fallback.
				Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, progress);
				
				brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, progress);

				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				// Window brightness is a 0–1 fraction, so 40 becomes 40/255 ≈ 0.157 and 255
				// becomes 1.0.
				layoutParams.screenBrightness = brightness / (float) 255;

				getWindow().setAttributes(layoutParams);

				Thread t = new Thread() {
					public void run() {
						try {
							Log.v(TAG, "Running the thread");
							sleep(500);
						} catch (InterruptedException e) {

						}
					}
				};
				t.start();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// NO OP
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}
	
    /**
     * Shows the ad only if it has finished loading; otherwise the call does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

	
	/**
	 * The garbage collector calls this. It repeats the release of the wake lock, both receivers
	 * and notification 27.
	 */
	protected void finalize() {
		Log.v(TAG, "Releasing lock");
		wl.release();
		this.unregisterReceiver(this.timeReceiver);
		this.unregisterReceiver(this.batteryReceiver);
		mNM.cancel(27);

	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	// Check if there are battery extras also
		Bundle b = intent.getExtras();
		
		// getExtras returns null for an intent with no extras, which separates time ticks from
		// battery updates.
		if (b!=null) {
			int percentage = b.getInt(Constants.PERCENTAGE, 0);
			// A level of 57 is displayed as "57 %".
			percentTV.setText(Integer.toString(percentage) + " %");
		}
		else {
			if ((shouldISpeak == true) && (checkMode()) && (speakPref == true ))
			{
				speakNow();
			}
		}
    }
    
	@Override
	public void onResume() {
		super.onResume();

		// Acquire a screen-bright wake lock
		PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
		// A new lock is created on every resume and released in onPause. SCREEN_BRIGHT keeps the
		// screen on at full brightness while the lock is held.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "My Tag");
		wl.acquire();
		
		getPreferences();
		
		if (batteryPercentagePref == true) {
			batteryImage.setVisibility(View.VISIBLE);
			batteryPercentage.setVisibility(View.VISIBLE);
		}
		else {
			batteryImage.setVisibility(View.INVISIBLE);
			batteryPercentage.setVisibility(View.INVISIBLE);
		}
		// "1" shows the analog clock. Any other value shows the digital one. GONE removes the
		// hidden clock from the layout.
		if (clockSelectorPref.equals("1")){
			ac.setVisibility(View.VISIBLE);
			dc.setVisibility(View.GONE);
		}
		else {
			ac.setVisibility(View.GONE);
			dc.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onPause() {
		// Releases the wake lock acquired in onResume.
		wl.release();
		mNM.cancel(27);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Don't forget to shutdown mTts!
		
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		this.unregisterReceiver(this.timeReceiver);
		this.unregisterReceiver(this.batteryReceiver);
		super.onDestroy();
	}

	/**
	 * shouldISpeak becomes true only when initialization succeeds and US English is neither
	 * missing nor unsupported. On failure it keeps its previous value, which starts as false.
	 */
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			int result = mTts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				shouldISpeak = false;
				Log.e(TAG, "Language is not available.");
			} else {
				shouldISpeak = true;
			}
		} else {
			// Initialization failed.
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}

	}

	private void speakText(String speakText) {

		// QUEUE_FLUSH drops any speech still playing or queued, so each new time replaces the
		// last.
		mTts.speak(speakText, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Speaks the current time on demand and first tries to show the interstitial. At 9:07 in the
	 * morning it says "It is 9 7  A M", and on the hour it omits the minute.
	 */
	public void speakWhenTouched() {
		
    	displayInterstitial();
		
		Calendar cl = Calendar.getInstance();
		// HOUR runs 0–11, so noon and midnight read as 0 and are mapped to 12.
		int currHour = cl.get(Calendar.HOUR);
		int currMinute = cl.get(Calendar.MINUTE);
		int am_pm = cl.get(Calendar.AM_PM);

		if (currHour == 0)
			currHour = 12;
		String am_pm_string = "";

		if (am_pm == Calendar.PM)
			am_pm_string = "P M";
		else
			am_pm_string = "A M";

		String sayText = "";
		if (currMinute == 0)
			sayText = Constants.SAY_IT_IS + currHour + " " + am_pm_string;
		else
			sayText = Constants.SAY_IT_IS + currHour + " " + currMinute + "  "
					+ am_pm_string;

		speakText(sayText);
	}

	/**
	 * Builds the same phrase as speakWhenTouched but with a comma and "AM"/"PM", and speaks only
	 * when checkRepeat accepts the minute. For example, 13:05 gives "It is 1,5  PM" and 12:00
	 * gives "It is 12,PM".
	 */
	public void speakNow() {

		Calendar cl = Calendar.getInstance();
		int currHour = cl.get(Calendar.HOUR);
		int currMinute = cl.get(Calendar.MINUTE);
		int am_pm = cl.get(Calendar.AM_PM);

		if (currHour == 0)
			currHour = 12;
		String am_pm_string = "";

		if (am_pm == Calendar.PM)
			am_pm_string = "PM";
		else
			am_pm_string = "AM";

		if (checkRepeat(currMinute) == true) 
		{
			String sayText = "";
			if (currMinute == 0)
				sayText = Constants.SAY_IT_IS + currHour + "," + am_pm_string;
			else
				sayText = Constants.SAY_IT_IS + currHour + ","  + currMinute + "  "
						+ am_pm_string;

			speakText(sayText);
		}
	}

	/**
	 * Minute 0 always returns true. Otherwise the interval code decides: "1" every minute, "2"
	 * every 5, "3" every 10, "4" every 30, and "5" or any unknown value never. For example, with
	 * "3", minute 20 passes (20 % 10 == 0) and minute 25 does not.
	 */
	private boolean checkRepeat(int currMinute) {
		boolean checkRepeat = false;
		
		if (currMinute == 0) // Always repeat on the hour
			checkRepeat = true;
		else if (timeIntervalPref.equals("1")) // Repeat every minute
		{
			checkRepeat = true;
		} else if (timeIntervalPref.equals("2")) // Repeat every 5 minutes
		{
			if (currMinute % 5 == 0) {
				checkRepeat = true;
			}

		} else if (timeIntervalPref.equals("3")) // Repeat every 10 minutes
		{

			if ((currMinute) % 10 == 0) {
				checkRepeat = true;
			}

		} else if (timeIntervalPref.equals("4")) // Repeat every 30 minutes
		{

			if ((currMinute) % 30 == 0) {
				checkRepeat = true;
			}

		} else if (timeIntervalPref.equals("5")) // Repeat never
		{
			if (currMinute == 0) {
				checkRepeat = true;
			}
		} else
			checkRepeat = false;
		return checkRepeat;
	}

	/**
	 * Returns true only for RINGER_MODE_NORMAL, so silent and vibrate modes suppress speech.
	 */
	private boolean checkMode() {
		boolean sound = false;
		// get the AudioManager
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// get the current ringer mode
		int ringerMode = am.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			// "Sound is on";
			sound = true;
			break;
		default:
			break;
		}
		return sound;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Settings").setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Item id 1 is the Settings entry added in onCreateOptionsMenu. Returning false for other
		// ids leaves them to default handling.
		switch (item.getItemId()) {
		case 1:
			Intent prefs = new Intent(this, EditPreferences.class);
			startActivity(prefs);
			break;

		default:
			result = false;
		}

		return result;
	}
	
    /**
     * Reads the default shared preferences. When a key is absent, the fallbacks are speaking on,
     * interval "1", battery shown and clock "1".
     */
    public void getPreferences(){
    	
    	SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
      	speakPref = sp.getBoolean("SpeakPreferences", true);
    	timeIntervalPref = sp.getString("TimeSelector", "1");
    	batteryPercentagePref = sp.getBoolean("BatteryPercentage", true);
    	clockSelectorPref = sp.getString("clockSelector", "1");
    }
    
}
