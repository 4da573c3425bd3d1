/*
 * Shared keys and text: intent extra keys, the spoken prefix, and preference file and flag names.
 */
package com.apps.speakingclock;

public class Constants {
		
	public static String SPEAK_TEXT = "speak_text";
	public static String PERCENTAGE = "present";
	public static String SAY_IT_IS = "It is ";
	
	public static String INSIDE_PREF = "insidePref";
	public static String APP_PREF = "appPref";
	
}
