/*
 * Checks that Utils.changeToTheme finishes the activity and restarts it with the theme in the
 * Utils.CHANGE_RESOURCE extra, so that the new instance applies the matching style. It also checks
 * that Feature.getFeatureIndex chooses its index from Build.MODEL.
 */
package com.daltator.ezlauncher.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltator.info.Feature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import standin.DeviceRuntimeRunner;

@RunWith(DeviceRuntimeRunner.class)
public class UtilsTest {
    /**
     * Utils.sTheme is static and outlives each test, so it is put back to THEME_BLACK_LARGE, the
     * theme a plain start shows.
     */
    @After
    public void resetTheme() {
        Utils.sTheme = Utils.THEME_BLACK_LARGE;
    }

    /**
     * Builds the restarted activity from the very intent changeToTheme started and returns the
     * style that activity applied. The extra's default of 0 fails the check if the theme was not
     * passed along.
     */
    private static int restartedTheme(RestoreActivity activity, int theme) {
        Utils.changeToTheme(activity, theme);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(theme, restart.getIntExtra(Utils.CHANGE_RESOURCE, 0));
        RestoreActivity restarted = Robolectric.buildActivity(RestoreActivity.class, restart).setup().get();
        return shadowOf(restarted).callGetThemeResId();
    }

    @Test
    public void changeToThemeRestartsTheActivityInThatTheme() {
        RestoreActivity a = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        assertEquals(R.style.Theme_Black_Large, (int) shadowOf(a).callGetThemeResId());
        assertEquals(R.style.Theme_Black_Small, restartedTheme(a, Utils.THEME_BLACK_SMALL));
        assertEquals(R.style.Theme_Black_Large, restartedTheme(a, Utils.THEME_BLACK_LARGE));
    }

    @Test
    public void featureIndexTellsTheGalaxyS2ByModel() {
        // Only the given model string is told apart as INT_GALAXY_S2; any other, such as "Pixel
        // 8", gives INT_NORMAL.
        ShadowBuild.setModel("shw-m250s");
        assertEquals(Feature.INT_GALAXY_S2, Feature.getFeatureIndex());
        ShadowBuild.setModel("Pixel 8");
        assertEquals(Feature.INT_NORMAL, Feature.getFeatureIndex());
    }
}
