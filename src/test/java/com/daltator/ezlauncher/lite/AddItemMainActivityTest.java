/*
 * Drives AddItemMainActivity through its app drawer, its search box and its app slots, reading
 * results from list rows, slot views, started intents and the launcher_pref preferences. The
 * devide_app extra, or its absence, chooses what the screen does. Slot N is stored as the three
 * keys pref_app_N, pref_app_N_activity and pref_app_N_name, and the screen reads them when it
 * starts. Every app installed before each test has a launchable ".Main" activity, so a tap can be
 * checked through the component it starts.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class AddItemMainActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        Apps.install(app, "org.example.calendar", "Calendar");
        // The two labels differ in case, which the search test relies on.
        Apps.install(app, "org.example.calculator", "calculator");
    }

    private AddItemMainActivity start(Integer devideApp) {
        Intent intent = new Intent(app, AddItemMainActivity.class);
        // A null argument leaves the extra out entirely, which is the plain drawer case.
        if (devideApp != null) intent.putExtra("devide_app", devideApp);
        return Robolectric.buildActivity(AddItemMainActivity.class, intent).setup().get();
    }

    @Test
    public void drawerListsAppsAndTapStartsTheApp() {
        AddItemMainActivity a = start(null);
        ListView list = a.findViewById(R.id.lv_app_list);
        assertTrue(Apps.rows(list).containsAll(Arrays.asList("Calendar", "calculator")));
        assertEquals(View.GONE, a.findViewById(R.id.page_2_2).getVisibility());

        // Tapping a row starts that app's launcher activity as a new task.
        Apps.tapRow(list, Apps.rows(list).indexOf("Calendar"));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("org.example.calendar", started.getComponent().getPackageName());
        assertEquals("org.example.calendar.Main", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());

        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchKeepsLabelsContainingTheTrimmedTextCaseSensitive() {
        AddItemMainActivity a = start(0);
        ListView list = a.findViewById(R.id.lv_app_list);
        int all = Apps.rows(list).size();
        EditText search = a.findViewById(R.id.et_search);

        // Surrounding spaces are trimmed, and "Cal" matches "Calendar" but not "calculator"; a
        // blank query brings back the full list.
        search.setText(" Cal ");
        assertEquals(Arrays.asList("Calendar"), Apps.rows(list));
        search.setText("   ");
        assertEquals(all, Apps.rows(list).size());
    }

    @Test
    public void appSlotIsFilledStoredStartedDeletedAndPickedAgain() {
        // Slot 1 is filled before start; opening with devide_app 2 selects slot 2 instead, so the
        // next pick lands there.
        prefs.edit().putString("pref_app_1", "org.example.calculator")
                .putString("pref_app_1_activity", "org.example.calculator.Main")
                .putString("pref_app_1_name", "Calc").commit();
        AddItemMainActivity a = start(2);
        Button slot1 = a.findViewById(R.id.app_1_icon), slot2 = a.findViewById(R.id.app_2_icon);
        assertEquals("Calc", ((TextView) a.findViewById(R.id.app_1_name)).getText().toString());
        assertTrue(slot2.isSelected());
        assertFalse(slot1.isSelected());

        ListView list = a.findViewById(R.id.lv_app_list);
        Apps.tapRow(list, Apps.rows(list).indexOf("Calendar"));
        assertEquals("org.example.calendar", prefs.getString("pref_app_2", ""));
        assertEquals("org.example.calendar.Main", prefs.getString("pref_app_2_activity", ""));
        assertEquals("Calendar", prefs.getString("pref_app_2_name", ""));
        assertEquals("Calendar", ((TextView) a.findViewById(R.id.app_2_name)).getText().toString());

        // A filled slot starts the activity stored for it.
        slot1.performClick();
        assertEquals("org.example.calculator.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A long press puts the slot in delete mode; the next click clears its keys to "" and
        // restores the add icon instead of starting anything.
        slot1.performLongClick();
        assertEquals(R.drawable.delete_contact_app, Apps.backgroundRes(slot1));
        slot1.performClick();
        assertEquals("", prefs.getString("pref_app_1", null));
        assertEquals("", ((TextView) a.findViewById(R.id.app_1_name)).getText().toString());
        assertEquals(R.drawable.selector_add_app, Apps.backgroundRes(slot1));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Clicking the now empty slot selects it, so the next pick fills slot 1.
        slot1.performClick();
        Apps.tapRow(list, Apps.rows(list).indexOf("calculator"));
        assertEquals("org.example.calculator", prefs.getString("pref_app_1", ""));
    }

    @Test
    public void longPressTwiceLeavesDeleteModeAndEmptySlotIgnoresIt() {
        // Slot 3 has all it needs, while slot 2 names a package that is not installed and has no
        // activity key.
        prefs.edit().putString("pref_app_3", "org.example.calendar").putString("pref_app_2", "org.example.removed")
                .putString("pref_app_3_activity", "org.example.calendar.Main").commit();
        AddItemMainActivity a = start(1);
        Button slot3 = a.findViewById(R.id.app_3_icon), slot2 = a.findViewById(R.id.app_2_icon);
        // A second long press leaves delete mode, so the click starts the app again.
        slot3.performLongClick();
        slot3.performLongClick();
        slot3.performClick();
        assertEquals("org.example.calendar.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Slot 2 keeps the add icon after a long press, so no delete mode is entered.
        slot2.performLongClick();
        assertEquals(R.drawable.selector_add_app, Apps.backgroundRes(slot2));
    }

    @Test
    public void fontSizeFollowsBigFont() {
        // With big_font unset the larger sizes apply; setting it to false switches to the smaller
        // ones.
        AddItemMainActivity a = start(1);
        assertEquals(20.5f, ((TextView) a.findViewById(R.id.app_1_name)).getTextSize(), 0.01f);
        assertEquals(39f, ((TextView) a.findViewById(R.id.et_search)).getTextSize(), 0.01f);

        prefs.edit().putBoolean("big_font", false).commit();
        a = start(1);
        assertEquals(14.5f, ((TextView) a.findViewById(R.id.contact_3_name)).getTextSize(), 0.01f);
        assertEquals(19.5f, ((TextView) a.findViewById(R.id.et_search)).getTextSize(), 0.01f);
    }
}
