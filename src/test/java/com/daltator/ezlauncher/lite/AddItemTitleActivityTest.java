/*
 * Tests AddItemTitleActivity, whose branch extra chooses a section of the title area. The branch
 * sets the description text, the highlighted view and the launcher_pref key that receives a picked
 * app's package. The screen also keeps an app list that is rebuilt on resume and filtered by a
 * case-sensitive search, and a clock that follows the system 12/24 setting and ticks each second
 * only while resumed. It checks the trial against the start_date preference, and each test stores
 * the current time there first, so only the trial tests see the expiry dialog.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.info.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class AddItemTitleActivityTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        prefs.edit().putLong("start_date", System.currentTimeMillis()).commit();
        Apps.install(app, "org.example.weather", "Weather");
        Apps.install(app, "org.example.clock", "Clock");
    }

    private AddItemTitleActivity start(int branch) {
        Intent intent = new Intent(app, AddItemTitleActivity.class).putExtra("branch", branch);
        return Robolectric.buildActivity(AddItemTitleActivity.class, intent).setup().get();
    }

    private static String text(AddItemTitleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAnAppStoresItUnderTheBranchKeyAndFinishes() {
        // Branches 0 to 3 write to weather, time, cal and added_app in that order, and each pick
        // finishes the screen.
        String[] keys = {"weather", "time", "cal", "added_app"};
        for (int branch = 0; branch < keys.length; branch++) {
            AddItemTitleActivity a = start(branch);
            ListView list = a.findViewById(R.id.lv_app_list);
            Apps.tapRow(list, Apps.rows(list).indexOf("Clock"));
            assertEquals(keys[branch], "org.example.clock", prefs.getString(keys[branch], ""));
            assertTrue(a.isFinishing());
        }
        // With a fresh start_date no trial dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachBranchShowsItsOwnText() {
        AddItemTitleActivity a = start(0);
        assertEquals(a.getString(R.string.weather_text), text(a, R.id.description));
        assertTrue(a.findViewById(R.id.weather).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.cal_image).getVisibility());

        a = start(1);
        assertEquals(a.getString(R.string.clock_text), text(a, R.id.description));
        // Branch 1 shows the time in the bg_delete colour and leaves the weather view unselected.
        assertEquals(a.getColor(R.color.bg_delete), ((TextView) a.findViewById(R.id.time)).getCurrentTextColor());
        assertFalse(a.findViewById(R.id.weather).isSelected());

        a = start(2);
        assertEquals(a.getString(R.string.cal_text), text(a, R.id.description));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cal_image).getVisibility());

        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void listIsRebuiltOnResumeAndSearched() {
        ActivityController<AddItemTitleActivity> c = Robolectric.buildActivity(
                AddItemTitleActivity.class, new Intent(app, AddItemTitleActivity.class).putExtra("branch", 3)).setup();
        ListView list = c.get().findViewById(R.id.lv_app_list);
        // The list comes from the package manager, so an app installed later shows up only after a
        // pause and resume.
        assertFalse(Apps.rows(list).contains("Radio"));
        Apps.install(app, "org.example.radio", "Radio");
        c.pause().resume();
        assertTrue(Apps.rows(list).contains("Radio"));

        EditText search = c.get().findViewById(R.id.et_search);
        // Matching is by label substring and case-sensitive: "lock" keeps Clock, "clock" keeps
        // nothing, and an empty query returns every app.
        search.setText("lock");
        assertEquals(Arrays.asList("Clock"), Apps.rows(list));
        search.setText("clock");
        assertEquals(new ArrayList<String>(), Apps.rows(list));
        search.setText("");
        assertTrue(Apps.rows(list).size() >= 3);

        // The typed query survives recreation of the activity.
        search.setText("lock");
        c.recreate();
        assertEquals("lock", ((EditText) c.get().findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void clockFollowsTheSystemFormatEverySecondInTheAssetFont() {
        // Runs once per system setting; times are formatted before and after start, so a minute
        // change during start cannot fail the check.
        for (String format : new String[] {"24", "12"}) {
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, format);
            SimpleDateFormat expected = new SimpleDateFormat(format.equals("24") ? "HH:mm" : "hh:mm");
            String before = expected.format(new Date());
            AddItemTitleActivity a = start(3);
            TextView time = a.findViewById(R.id.time);
            String after = expected.format(new Date());
            assertTrue(time.getText().toString(), Arrays.asList(before, after).contains(time.getText().toString()));
            // AM or PM is chosen from the current time, with exactly one of the two views
            // selected.
            boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
            assertEquals(am, a.findViewById(R.id.am).isSelected());
            assertEquals(!am, a.findViewById(R.id.pm).isSelected());
            assertNotNull(time.getTypeface());
            // The clock uses the very Typeface object that Constants.Typefaces.get returns.
            assertSame(Constants.Typefaces.get(app), time.getTypeface());

            // After the text is cleared, one second of idling must rewrite it as five characters,
            // such as 09:41.
            time.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(5, time.getText().length());
        }

        Apps.assertClockStopsWhilePaused(Robolectric.buildActivity(AddItemTitleActivity.class));
    }

    @Test
    public void trialRunsTwentyDaysFromStartDate() {
        // A start_date 20 days and one minute old still passes and one 21 days old shows the
        // dialog, so the trial ends between the two.
        prefs.edit().putLong("start_date", System.currentTimeMillis() - 20 * DAY - 60000).commit();
        start(0);
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putLong("start_date", System.currentTimeMillis() - 21 * DAY).commit();
        start(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredTrialDialogOnlyExitsOrGoesToMarket() {
        // With no start_date stored, the dialog shows at once; the screen is first made the
        // preferred home so the test can check that exiting removes it.
        prefs.edit().remove("start_date").commit();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ComponentName self = new ComponentName(app, AddItemMainActivity.class);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {self}, self);

        assertEquals(1, app.getPackageManager().getPreferredActivities(
                new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), app.getPackageName()));
        AddItemTitleActivity a = start(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.warning), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.expired_msg), shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled and is still the latest one after 3 seconds, so it can
        // only be left through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The neutral button opens the app's store page through a view intent.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.daltator.ezlauncher", market.getDataString());

        // The positive button finishes the screen and clears this package's preferred activities,
        // going from 1 to 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(0, app.getPackageManager().getPreferredActivities(
                new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), app.getPackageName()));
    }

    @Test
    public void fontSizeFollowsBigFont() {
        // With big_font unset the description uses the large size; setting it to false gives the
        // smaller sizes.
        assertEquals(30.5f, ((TextView) start(2).findViewById(R.id.description)).getTextSize(), 0.01f);
        prefs.edit().putBoolean("big_font", false).commit();
        AddItemTitleActivity a = start(2);
        assertEquals(18.25f, ((TextView) a.findViewById(R.id.description)).getTextSize(), 0.01f);
        assertEquals(19.5f, ((TextView) a.findViewById(R.id.et_search)).getTextSize(), 0.01f);
    }
}
