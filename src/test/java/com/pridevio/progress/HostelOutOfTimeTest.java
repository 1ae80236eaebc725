/*
 * Moves the server's clock two hours past the base time, between the breakfast and lunch slots,
 * and checks that a scan of the school's own code is refused as time-up and that no meal scan is
 * recorded.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;

import com.pridevio.progress.hostelModule.StudentCheckinActivity;

import org.junit.Test;

import java.time.Clock;
import java.time.ZoneOffset;

public class HostelOutOfTimeTest extends AppTestCase {

    /** 10:00 UTC: between the breakfast and lunch slots. */
    @Override
    protected Clock clock() {
        return Clock.fixed(NOW.plusSeconds(2 * 3600), ZoneOffset.UTC);
    }

    @Test
    public void scanBetweenMealSlotsIsTimeUp() throws Exception {
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        HostelTest.scanCode(hostel, "1");
        assertEquals("Time-up .. Please contact Canteen Manager", HostelTest.popupText());
        synchronized (server.state()) {
            assertEquals(0, server.state().getJSONArray("meal_scans").length());
        }
    }
}
