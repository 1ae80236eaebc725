package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void startLandsOnTheHomeScreenWithItsEntries() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), next.getComponent().getClassName());

        GridActivity home = launch(GridActivity.class, next);
        GridView grid = home.findViewById(R.id.grid);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("Fees", grid.getAdapter().getItem(0));
    }
}
