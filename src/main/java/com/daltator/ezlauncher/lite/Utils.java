/*
 * Keeps the chosen theme in a static field that lasts for the process. changeToTheme stores the
 * choice, finishes the activity and starts it again, and onActivityCreateSetTheme applies it
 * during onCreate. The two helpers write and commit a single string or boolean preference.
 */
package com.daltator.ezlauncher.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

public class Utils
{
    public static final String CHANGE_RESOURCE = "ChangeResource";
    
    public static final int
        THEME_BLACK_LARGE = 1,
        THEME_BLACK_SMALL = 2,
        THEME_WHITE_LARGE = 3,
        THEME_WHITE_SMALL = 4;

    /**
     * Static, so it holds for the life of the process and starts again at THEME_BLACK_LARGE in a
     * new process.
     */
    public static int sTheme = THEME_BLACK_LARGE;

    
    public static void changeToTheme(Activity activity, int theme)
    {
        sTheme = theme;
        // Starting a fresh instance makes its onCreate call onActivityCreateSetTheme with the new
        // sTheme.
        activity.finish();

        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtra(CHANGE_RESOURCE, theme);
        activity.startActivity(intent);
    }

    public static void onActivityCreateSetTheme(Activity activity)
    {
        // Only the two black values are mapped to styles; any other value leaves the activity on
        // its manifest theme.
        switch (sTheme)
        {
        case THEME_BLACK_LARGE:
            activity.setTheme(R.style.Theme_Black_Large);
            break;
        case THEME_BLACK_SMALL:
            activity.setTheme(R.style.Theme_Black_Small);
            break;
        default:
            break;
        }       
    }
    
    public static void setPreferName(SharedPreferences prefs, String key, String name) {
        SharedPreferences.Editor ed = prefs.edit();
        
        ed.putString(key, name);
        // commit writes synchronously on the calling thread.
        ed.commit();
    }
    
    public static void setDelMode(SharedPreferences prefs, String key, boolean isDel) {
        SharedPreferences.Editor ed = prefs.edit();
        
        ed.putBoolean(key, isDel);
        ed.commit();
    }
}
