/*
 * Finds every activity of this package that answers MAIN with LAUNCHER and starts each through its
 * full setup lifecycle with the matching intent. For each one it writes to standard output the
 * title, every visible text and the rows of any shown app or contact list. Apps and contacts are
 * added first so those lists have rows to print. The assertions only require that
 * AddItemMainActivity and RestoreActivity were among the screens started.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceContactsProvider;
import standin.DeviceRuntimeRunner;

/**
 * The start: installs a few launchable apps and adds contacts to the stand-in provider, then creates each activity that the manifest gives
 * MAIN/LAUNCHER, found through the package manager as Android finds it, and prints what it shows.
 * Run it alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(DeviceRuntimeRunner.class)
public class AppStartTest {
    @Test
    public void startsEachLauncherActivityOfTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apps.install(app, "org.example.camera", "Camera");
        Apps.install(app, "org.example.gallery", "Gallery");
        DeviceContactsProvider.register();
        ContactSlotsTest.addContact(app, "Mom", null, "555-0100");
        ContactSlotsTest.addContact(app, "Dad", null, "555-0111");

        // setPackage limits the query to this app, so the installed Camera and Gallery are never
        // started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo resolved : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            ActivityInfo info = resolved.activityInfo;
            Intent intent = new Intent(launcher).setClassName(info.packageName, info.name);
            // The manifest name must be a class on the test classpath for Class.forName to load
            // it.
            Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            started.add(info.name);

            System.out.println("== " + info.name + " (" + screen.getTitle() + ")");
            for (String text : Apps.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            for (int id : new int[] {R.id.lv_app_list, R.id.lv_contacts_list}) {
                ListView list = screen.findViewById(id);
                // A screen may lack either list or hide it, and such lists are skipped.
                if (list == null || !list.isShown()) continue;
                for (String row : Apps.rows(list)) {
                    System.out.println("  - " + row);
                }
            }
        }
        assertTrue(started.contains(AddItemMainActivity.class.getName()));
        assertTrue(started.contains(RestoreActivity.class.getName()));
    }
}
