/*
 * Keeps the contacts screen's current page in a static field, so every instance and every reader
 * sees one shared value.
 */
package com.daltator.ezlauncher.lite;

import android.app.Activity;

/**
 * The contacts screen. ContactsListAdapter reads the page it shows to hide the star on the group
 * pages (2 and 6).
 */
public class ContactsMainActivity extends Activity {
	public static int FLAG_CURRENT_PAGE;
}
