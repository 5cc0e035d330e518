/*
 * Drives RestoreActivity under Robolectric and checks what its controls do: the OK, cancel and
 * close buttons, the weather and time shortcut slots kept in the "launcher_pref" preferences, the
 * battery icon and the clock. setUp fetches those preferences and installs the weather package
 * before any test runs. Each test then writes the preferences it needs and only afterwards calls
 * start(), so the fresh activity reads them while it is being set up. Helpers at the end send
 * battery broadcasts and read back the icon the activity chose.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class RestoreActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The file name must be the one the activity reads, since every test arranges its state by
        // writing here before start().
        prefs = app.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        // Only this package is installed, so a slot holding "org.example.weather" can be launched,
        // while "org.example.gone" in appThatIsGoneGivesTheToast resolves to nothing.
        Apps.install(app, "org.example.weather", "Weather");
    }

    private RestoreActivity start() {
        // setup() runs the activity through create, start and resume, so state written to the
        // preferences beforehand is already on screen when this returns.
        return Robolectric.buildActivity(RestoreActivity.class).setup().get();
    }

    @Test
    public void okTurnsAirplaneModeOffEndsOtherProcessesAndFinishes() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        RestoreActivity a = start();
        // The second pid only has to differ from the test's own, so that the kill check can tell
        // the two apart.
        int own = android.os.Process.myPid(), other = own + 1;
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // One process is this app and one is another package; OK must kill only the foreign pid
        // and ask for that package's background processes to be killed.
        shadowOf(am).setProcesses(Arrays.asList(
                new RunningAppProcessInfo(app.getPackageName(), own, new String[] {app.getPackageName()}),
                new RunningAppProcessInfo("org.example.weather", other, new String[] {"org.example.weather"})));
        a.findViewById(R.id.btn_ok).performClick();

        assertTrue(ShadowProcess.wasKilled(other));
        assertFalse(ShadowProcess.wasKilled(own));
        assertEquals("org.example.weather", shadowOf(am).getBackgroundPackage());
        // The order of recorded broadcasts matters: the airplane-mode change must be sent first
        // (index 0) and the dialog-closing broadcast second (index 1).
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(1).getAction());

        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, broadcast.getAction());
        // The default of true makes a missing "state" extra fail the check, so the activity must
        // send false explicitly.
        assertFalse(broadcast.getBooleanExtra("state", true));
        assertEquals(a.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelAndCloseFinish() {
        // A fresh activity is started for each id, because the previous one is already finishing
        // after its click.
        for (int id : new int[] {R.id.btn_cancel, R.id.close}) {
            RestoreActivity a = start();
            a.findViewById(id).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void emptyShortcutsOpenThePickerForTheirBranch() {
        RestoreActivity a = start();
        a.findViewById(R.id.weather).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(AddItemTitleActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("branch", -1));

        a.findViewById(R.id.time).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("branch", -1));

        a.findViewById(R.id.time).performLongClick();
        assertFalse(prefs.getBoolean("time_del", false));
    }

    @Test
    public void filledShortcutStartsItsAppAndDeleteModeEmptiesIt() {
        prefs.edit().putString("weather", "org.example.weather").commit();
        RestoreActivity a = start();
        View weather = a.findViewById(R.id.weather);
        weather.performClick();
        assertEquals("org.example.weather.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        weather.performLongClick();
        assertTrue(prefs.getBoolean("weather_del", false));
        assertEquals(R.drawable.delete_contact_app, Apps.backgroundRes(weather));
        weather.performClick();
        assertEquals("", prefs.getString("weather", null));
        assertFalse(prefs.getBoolean("weather_del", true));
        assertEquals(R.drawable.selector_weather, Apps.backgroundRes(weather));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resumeShowsStoredDeleteModes() {
        prefs.edit().putString("time", "org.example.weather").putBoolean("time_del", true).commit();
        RestoreActivity a = start();
        assertEquals(R.drawable.delete_contact_app, Apps.backgroundRes(a.findViewById(R.id.time)));
        assertEquals(R.drawable.selector_weather, Apps.backgroundRes(a.findViewById(R.id.weather)));

        a.findViewById(R.id.time).performLongClick();
        assertNull(a.findViewById(R.id.time).getBackground());
        assertFalse(prefs.getBoolean("time_del", true));
    }

    @Test
    public void appThatIsGoneGivesTheToast() {
        prefs.edit().putString("time", "org.example.gone").commit();
        RestoreActivity a = start();
        a.findViewById(R.id.time).performClick();
        assertEquals("Not supported Application", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * The sticky broadcast is only delivered once the main looper is idled, so the background is
     * read after the activity's receiver has run.
     */
    private int batteryIcon(RestoreActivity a, int level, int scale, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
        return Apps.backgroundRes(a.findViewById(R.id.bat));
    }

    @Test
    public void batteryIconFollowsTheLevelInPercent() {
        RestoreActivity a = start();
        assertEquals(R.drawable.battery_full, batteryIcon(a, 81, 100, 0));
        assertEquals(R.drawable.battery_full_3, batteryIcon(a, 40, 50, 0));
        assertEquals(R.drawable.battery_full_3, batteryIcon(a, 51, 100, 0));
        assertEquals(R.drawable.battery_full_2, batteryIcon(a, 50, 100, 0));
        assertEquals(R.drawable.battery_full_2, batteryIcon(a, 26, 100, 0));
        assertEquals(R.drawable.battery_on, batteryIcon(a, 25, 100, 0));
        assertEquals(R.drawable.battery_on, batteryIcon(a, 6, 100, 0));
        assertEquals(R.drawable.battery_off, batteryIcon(a, 5, 100, 0));
    }

    @Test
    public void chargerShowsTheChargingAnimationUntilUnplugged() {
        RestoreActivity a = start();
        // While plugged in, even 3% shows the charging animation. Unplugging must stop that same
        // drawable, which is why it is held before the second broadcast.
        assertEquals(R.drawable.ani_charging, batteryIcon(a, 3, 100, BatteryManager.BATTERY_PLUGGED_AC));
        AnimationDrawable charging = (AnimationDrawable) a.findViewById(R.id.bat).getBackground();
        assertTrue(charging.isRunning());
        assertEquals(R.drawable.battery_full, batteryIcon(a, 90, 100, 0));
        assertFalse(charging.isRunning());
    }

    @Test
    public void clockTicksAndFontSizeFollowsBigFont() {
        RestoreActivity a = start();
        TextView time = a.findViewById(R.id.time);
        assertEquals(5, time.getText().length());
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, time.getText().length());
        assertEquals(23f, ((TextView) a.findViewById(R.id.msg_sos)).getTextSize(), 0.01f);

        Apps.assertClockStopsWhilePaused(Robolectric.buildActivity(RestoreActivity.class));

        prefs.edit().putBoolean("big_font", false).commit();
        assertEquals(11.5f, ((TextView) start().findViewById(R.id.msg_sos)).getTextSize(), 0.01f);
    }
}
