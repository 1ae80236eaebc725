/*
 * Starts the app from SplashActivity, checks that it goes to the GridActivity home screen, then
 * taps each of the grid's ten entries in turn. Each tap must start the class at the same index of
 * GridActivity.SCREENS, and that screen must not finish as soon as it is launched.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void startLandsOnTheHomeScreenWhoseEntriesOpenTheirScreens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), next.getComponent().getClassName());

        GridActivity home = launch(GridActivity.class, next);
        GridView grid = home.findViewById(R.id.grid);
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The click is given position i and id i with no view; the started intent is taken
            // from the home screen's queue right after.
            grid.performItemClick(null, i, i);
            Intent screen = shadowOf(home).getNextStartedActivity();
            assertEquals(GridActivity.SCREENS[i].getName(), screen.getComponent().getClassName());
            Activity opened = launch(GridActivity.SCREENS[i].asSubclass(Activity.class), screen);
            // The failure message names the entry by the adapter item at i, so a screen that
            // closes itself is easy to identify.
            assertFalse(grid.getAdapter().getItem(i) + " closed", opened.isFinishing());
        }
    }
}
