/*
 * Robolectric tests that deliver push payloads to the messaging service and check what each one
 * produces: the notification's channel and text, the screen its tap opens, and side effects such
 * as a stored id, a popup, a downloaded voice file or a calling screen. push starts the service
 * with the JSON in the extra "message", posted reads every notification from the shadow
 * notification manager, and opened insists on exactly one notification and returns the intent its
 * tap would launch. The @Before step empties the started-activity queue, so each test's
 * getNextStartedActivity sees only what its own pushes started.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.pridevio.progress.activities.FeeReceiptActivity;
import com.pridevio.progress.activities.HomeWorkTabsActivity;
import com.pridevio.progress.firebase.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prefs.SessionPrefs;

public class PushTest extends AppTestCase {
    /**
     * The application whose shadow holds both the posted notifications and the queue of started
     * activities that the helpers and tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheStartsScreens() {
        // Without this, an activity queued before the test could be returned first; the popup and
        // calling checks take the next started activity, and payloadWithoutTargetPostsNothing
        // asserts that there is none.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Delivers a push whose data key "message" holds the payload, as the push host does. */
    private void push(String payload) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("message", payload);
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1, so the payload is handled before idle drains the queued work.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private List<Notification> posted() {
        // Read afresh on each call, so a check made after a second push sees both notifications.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The screen the only posted notification opens. */
    private Intent opened(String channel) {
        // Exactly one notification is required; the tests pass channel "1" for ordinary targets,
        // "2" for voice messages and null when the SDK level is 23.
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(channel, notification.getChannelId());
        // The saved intent is the one wrapped by the PendingIntent, i.e. the screen a tap on the
        // notification opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void invoicePushOpensItsReceipt() {
        push("{\"message\":\"Fees due\",\"target\":\"invoice\",\"invoice_id\":\"42\"}");
        Intent receipt = opened("1");
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("42", receipt.getStringExtra("invoice_id"));
        assertEquals("Fees due", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        // A second invoice shows beside the first, and each opens its own receipt.
        SystemClock.sleep(7);
        push("{\"message\":\"Fees due\",\"target\":\"invoice\",\"invoice_id\":\"43\"}");
        assertEquals(2, posted().size());
        Set<String> invoices = new HashSet<>();
        for (Notification notification : posted()) {
            invoices.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("invoice_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("42", "43")), invoices);
    }

    @Test
    public void twoPushesBeforeTheMainThreadRunsEachShowTheirOwn() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onStartCommand(new Intent().putExtra("message", "{\"message\":\"Fees due\",\"target\":\"invoice\",\"invoice_id\":\"42\"}"), 0, 1);
        service.onStartCommand(new Intent().putExtra("message", "{\"message\":\"Bus late\",\"target\":\"trip\"}"), 0, 2);
        // Both payloads are handed over before the main looper runs anything; only one queued task
        // runs, then the clock moves and idle runs the rest, and each notification must still
        // carry its own text and target.
        shadowOf(Looper.getMainLooper()).runOneTask();
        SystemClock.sleep(7);
        idle();
        Set<String> shown = new HashSet<>();
        for (Notification notification : posted()) {
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            // Each entry joins text and short class name, e.g. "Fees due
            // .activities.FeeReceiptActivity", so a mix-up of text and target shows up as a wrong
            // entry.
            shown.add(notification.extras.getString(Notification.EXTRA_TEXT) + " " + opens.getComponent().getShortClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Fees due .activities.FeeReceiptActivity", "Bus late .Transport")), shown);
    }

    @Test
    public void onApi23ATapOpensTheTarget() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 only while the push is handled; the finally block restores it even
        // if the push throws, so later tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            push("{\"message\":\"Bus late\",\"target\":\"trip\"}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Transport.class.getName(), opened(null).getComponent().getClassName());
    }

    @Test
    public void notificationPushShowsItsPopupAndKeepsItsId() {
        push("{\"message\":\"Sports day\",\"target\":\"notification\",\"notification_id\":\"9\"}");
        assertEquals(Parent_NotificationView.class.getName(), opened("1").getComponent().getClassName());
        // The notification's id "9" must be stored under "notification_id" in the private
        // "session" preferences.
        assertEquals("9", app.getSharedPreferences("session", Context.MODE_PRIVATE).getString("notification_id", null));

        // The push also started the popup, which is the next queued activity; it is launched with
        // that intent.
        Notification_popup popup = launch(Notification_popup.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Sports day", ((TextView) popup.findViewById(R.id.push_popup_text)).getText().toString());
        popup.findViewById(R.id.push_popup_ok).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void voicePushDownloadsItsAudioAndRingsUntilClosed() throws Exception {
        push("{\"message\":\"Listen\",\"target\":\"voice_message\",\"redirection_target\":\"homework\",\"audio\":\""
                + server.getBaseUrl() + "files/voice-message.wav\"}");
        // Waits until a notification is posted, since the test requires the audio file to be
        // fetched from the test server before that happens.
        idleUntil(() -> !posted().isEmpty());
        assertEquals(HomeWorkTabsActivity.class.getName(), opened("2").getComponent().getClassName());
        String audio = new SessionPrefs(app).getAudioFilePath();
        // The saved file must have the same byte count as stubs/files/voice-message.wav.
        assertEquals(Files.size(Paths.get("stubs/files/voice-message.wav")), new File(audio).length());

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        // Registers the downloaded path with ShadowMediaPlayer as 2000 ms of media with no
        // preparation delay, so the calling screen's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<CallingActivity> calling = Robolectric.buildActivity(CallingActivity.class, call).setup();
        ShadowMediaPlayer player = shadowOf(calling.get().player);
        assertTrue(player.isReallyPlaying());

        calling.get().findViewById(R.id.push_calling_close).performClick();
        assertTrue(calling.get().isFinishing());
        // Driving the lifecycle to destroy must leave the player in END and remove the
        // notification.
        calling.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void unknownTargetOpensTheStart() {
        push("{\"message\":\"Hello\",\"target\":\"party\"}");
        // A target with no known screen falls back to SplashActivity, still on channel "1".
        assertEquals(SplashActivity.class.getName(), opened("1").getComponent().getClassName());
    }

    @Test
    public void payloadWithoutTargetPostsNothing() {
        push("{\"message\":\"Hello\"}");
        // With no "target" key nothing is posted and no activity is started.
        assertTrue(posted().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
