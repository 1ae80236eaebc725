package com.pridevio.progress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the school server replacement, started on a free port
 * with its data file: the app's start has run and the data file's parent is signed in. Requests
 * run on the calling thread, so their replies arrive when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The server's clock: 2024-06-10 08:00 UTC, inside the breakfast slot. */
    protected static final Instant NOW = Instant.parse("2024-06-10T08:00:00Z");

    protected SchoolServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = new SchoolServer(Paths.get("stubs/school-data.json"), 0, clock());
        server.start();
        System.setProperty(BaseActivity.ServerConfig.PROPERTY, server.getBaseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(SplashActivity.class).setup();
        signIn(server.state().getJSONObject("signed_in"));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(BaseActivity.ServerConfig.PROPERTY);
    }

    protected Clock clock() {
        return Clock.fixed(NOW, ZoneOffset.UTC);
    }

    /** Writes the SchoolParent row that every screen reads, as a sign-in does. */
    static void signIn(JSONObject row) throws Exception {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, row.getString(key));
        }
        SQLiteDatabase database = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        database.delete("SchoolParent", null, null);
        database.insert("SchoolParent", null, values);
        database.close();
    }

    /** Starts an activity as the app would, with its server replies delivered. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs what the main thread has queued, delayed tasks included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Idles the main thread until the condition holds (background downloads), for up to 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
