/*
 * Gathers app-wide constants: preference key strings, string extra names, integer codes, text
 * sizes and a font path. The nested Typefaces helper loads that font from the app's assets on the
 * first successful call and returns the same instance afterwards. The integer groups reuse
 * overlapping values, so each code means something only within its own group.
 */
package com.daltator.info;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Constants {

	public final static int TRIAL = 20;
	
	/* Preferences */
	public static class Preference {
		public final static String PREF_NAME = "launcher_pref";
		public final static String PREF_FIRST_START = "first_start";
		public final static String PREF_DAILY_POPUP = "daily_popup";
		public final static String PREF_BIG_FONT = "big_font";
		public final static String PREF_WEATHER = "weather";
		public final static String PREF_TIME = "time";
		public final static String PREF_CAL = "cal";
		public final static String PREF_ADDED_APP = "added_app";
		public final static String PREF_APP_1 = "pref_app_1";
		public final static String PREF_APP_2 = "pref_app_2";
		public final static String PREF_APP_3 = "pref_app_3";
		public final static String PREF_CONTACT_1 = "pref_contact_1";
		public final static String PREF_CONTACT_2 = "pref_contact_2";
		public final static String PREF_CONTACT_3 = "pref_contact_3";
		public final static String PREF_APP_1_NAME = "pref_app_1_name";
		public final static String PREF_APP_2_NAME = "pref_app_2_name";
		public final static String PREF_APP_3_NAME = "pref_app_3_name";
		public final static String PREF_APP_1_ACTIVITY = "pref_app_1_activity";
		public final static String PREF_APP_2_ACTIVITY = "pref_app_2_activity";
		public final static String PREF_APP_3_ACTIVITY = "pref_app_3_activity";
		public final static String PREF_START_DATE = "start_date";
		public final static String PREF_SAVED_DIFFDAY = "saved_diffday";
		public final static String PREF_SAVED_PAGE = "saved_page";
		/**
		 * The _DEL keys parallel PREF_WEATHER, PREF_TIME, PREF_CAL and PREF_ADDED_APP, with one
		 * for each.
		 */
		public final static String PREF_WEATHER_DEL = "weather_del";
		public final static String PREF_TIME_DEL = "time_del";
		public final static String PREF_CAL_DEL = "cal_del";
		public final static String PREF_ADDED_APP_DEL = "added_app_del";
		public final static String PREF_MISSED_CALL_DATE = "call_date";
	}
	
	public final static String STR_FAVORITE_INDEX = "favorite_index";
	public final static String STR_DIVIDE_APP = "devide_app";
	public final static String STR_FROM_BRANCH = "branch";
	public final static String STR_FROM_CONTACTS = "from_contacts";
	public final static String STR_FROM_SMS = "from_sms";
	
	/**
	 * INT_CALL_LOG shares 0 with INT_ALL_APP, so the two cannot be told apart if both are checked
	 * in one switch.
	 */
	public final static int INT_ALL_APP = 0;
	public final static int INT_CONTACTS = 1;
	public final static int INT_FAVORITE = 2;
	public final static int INT_CALL_LOG = 0;
	
	public final static int INT_CALL_DIALER = 3;
	
	public final static int INT_SMS_LIST = 4;
	public final static int INT_SMS_COMPOSE = 5;
	public final static int INT_SMS_CONTACTS = 6;
	
	/**
	 * The UI_ codes run from 10 to 17 and do not collide with any other int constant in this
	 * class.
	 */
	public final static int UI_RING_MODE = 10;
	public final static int UI_CURRENT_TIME = 11;
	public final static int UI_BATTERY_CHANGED = 12;
	public final static int UI_SMS_RECEIVED = 13;
	public final static int UI_MISSED_CALL_RECEIVED = 14;
	public final static int UI_UPDATE_SMSBOX_LIST = 15;
	public final static int UI_MISSED_CALL_RECEIVED_RELEASE = 16;
	public final static int UI_CHANGE_FONT_SIZE = 17;

	/**
	 * The INT_FROM_ values 0 to 3 overlap INT_ALL_APP through INT_CALL_DIALER and INT_ADD_APP1 to
	 * 3, so read them only where an INT_FROM_ code is expected.
	 */
	public final static int INT_FROM_WEATHER = 0;
	public final static int INT_FROM_TIME = 1;
	public final static int INT_FROM_CAL = 2;
	public final static int INT_FROM_ADDED_APP = 3;

	/**
	 * 100 and 101 sit apart from the slot codes 1 to 6 below, so a value from either group
	 * identifies its group.
	 */
	public final static int INT_FROM_CONTACTS = 100;
	public final static int INT_FROM_SMS = 101;
	public final static int INT_ADD_APP1 = 1;
	public final static int INT_ADD_APP2 = 2;
	public final static int INT_ADD_APP3 = 3;
	public final static int INT_ADD_CONTACT1 = 4;
	public final static int INT_ADD_CONTACT2 = 5;
	public final static int INT_ADD_CONTACT3 = 6;
	
	/**
	 * A path relative to the app's assets, as read by Typeface.createFromAsset below; it is also
	 * the only cache key.
	 */
	public final static String STR_PATH_FONT = "font/constan.ttf";

	/* Font Size */
	public final static float TIME_TEXT_S = 43.5f;
	/**
	 * Each text element has an _S and an _L size, and _L is always the larger; SEARCH and SOS
	 * double exactly, while TIME goes from 43.5 to 77.0.
	 */
	public final static float TIME_TEXT_L = 77.0f;
	public final static float MSG_PERSON_TEXT_S = 18.25f;
	public final static float MSG_PERSON_TEXT_L = 30.5f;
	public final static float ADD_ICON_NAME_TEXT_S = 14.5f;
	public final static float ADD_ICON_NAME_TEXT_L = 20.5f;
	public final static float LIST_ITEM_TEXT_S = 23.25f;
	public final static float LIST_ITEM_TEXT_L = 35.5f;
	public final static float SEARCH_TEXT_S = 19.5f;
	public final static float SEARCH_TEXT_L = 39.0f;
	public final static float SOS_TEXT_S = 11.5f;
	public final static float SOS_TEXT_L = 23.0f;
	
	public static class Typefaces {
		private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

		/**
		 * Returns the cached font and uses the context's assets only when no entry exists yet;
		 * after a successful load, c is ignored.
		 */
		public static Typeface get(Context c) {
			// Holding the lock across both the check and the load keeps two threads from each
			// creating the Typeface.
			synchronized (cache) {
				if (!cache.containsKey(STR_PATH_FONT)) {
					try {
						Typeface t = Typeface.createFromAsset(c.getAssets(), STR_PATH_FONT);
						cache.put(STR_PATH_FONT, t);
					} catch (Exception e) {
						Log.e("beulga", "Could not get typeface '" + STR_PATH_FONT + "' because " + e.getMessage());
						// Nothing is cached on failure, so every later call retries the load and
						// logs again.
						return null;
					}
				}
				return cache.get(STR_PATH_FONT);
			}
		}
	}
}
