/*
 * Test helpers shared by the screen tests: install registers launchable packages on the package
 * manager, and the readers turn a screen or list into plain strings, resource ids or a clock
 * check. rows and tapRow build row views through the adapter, so they see what the adapter would
 * show rather than what the list has laid out.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Installs launchable apps on Robolectric's package manager and reads what a screen shows. */
public final class Apps {
    /**
     * Holds only static helpers and has no instances.
     */
    private Apps() {}

    /**
     * Each package gets one activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so launcher
     * queries find it and a tap starts that component; nonLocalizedLabel supplies the label that
     * lists show.
     */
    public static void install(Context context, String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The texts of the rows a list shows, each row's texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of the visible text views under a view, list rows left out. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is dropped with its whole subtree, and nested ListViews are
        // skipped so their rows do not mix into the screen's text.
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView) return texts;
        // Empty text views add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The resource that a view's background was made from. */
    public static int backgroundRes(View view) {
        // Reads the resource id recorded when the background drawable was loaded.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Pauses a started screen: its clock must stay still until it resumes, then tick again. */
    public static void assertClockStopsWhilePaused(ActivityController<?> controller) {
        // The text is cleared after pausing, so any tick during the two idle seconds would show.
        // Resuming must refill it with five characters, such as 09:41.
        TextView time = controller.setup().pause().get().findViewById(R.id.time);
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", time.getText().toString());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, time.getText().length());
    }

    /** Taps a row of a list as a finger would, through the row view its adapter makes. */
    public static void tapRow(ListView list, int position) {
        // The row id passed along is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }
}
