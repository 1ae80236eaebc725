/*
 * Receives Firebase push messages, decodes a JSON payload carried as a string under the data key
 * "message", and turns it into a system notification whose tap opens the activity matching the
 * payload's target. handleRemoteMessage fills the instance fields (message, target, invoiceId,
 * notificationId and the voice fields), which showNotification and showTargetNotification then
 * read, so parsing has to happen before either runs. Most targets are shown at once by posting
 * showNotification to the main looper. A voice_message first goes through downloadAudio, whose
 * completion callback records the file path and then calls showNotification. Some targets also
 * start an activity straight away, besides posting the notification.
 */
package com.pridevio.progress.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridevio.progress.Attendance;
import com.pridevio.progress.CallingActivity;
import com.pridevio.progress.CircularsModule.CircularsActivity;
import com.pridevio.progress.DayCareModule.DaycareViewActivity;
import com.pridevio.progress.ElveTia.ElveTiaActivity;
import com.pridevio.progress.Examtimetable;
import com.pridevio.progress.GridActivity;
import com.pridevio.progress.NewAssignments.New_AssignmentsActivity;
import com.pridevio.progress.Notification_popup;
import com.pridevio.progress.OnlineExams.OnlineExamsActivity;
import com.pridevio.progress.Parent_NotificationView;
import com.pridevio.progress.R;
import com.pridevio.progress.ShowCase_updated;
import com.pridevio.progress.SplashActivity;
import com.pridevio.progress.Transport;
import com.pridevio.progress.activities.FeeReceiptActivity;
import com.pridevio.progress.activities.HomeWorkTabsActivity;
import com.pridevio.progress.activities.ProgressnewActivity;
import com.pridevio.progress.calenderModule.Callendar_updated;

import prefs.SessionPrefs;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

/**
 * The fields below live as long as the service instance, so when a later payload lacks a key, the
 * value from an earlier message carries over.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String message;
    String target;
    /**
     * Starts empty and is overwritten only when a payload has invoice_id; both target switches
     * pass it as the invoice_id extra.
     */
    String invoiceId = "";
    /**
     * Target key read from redirection_target for voice messages; showTargetNotification uses it
     * to choose where a tap leads.
     */
    String redirectionTarget;
    /**
     * Channel used by the O-and-above builder; showNotification sets it to "1" for each message,
     * and to "2" for a voice_message.
     */
    String channelId = "1";
    /**
     * Shared by the two switch methods: showTargetNotification assigns it, and showNotification
     * then wraps it in the PendingIntent.
     */
    Intent targetIntent;
    String title;
    String audioUrl;
    NotificationManager notificationManager;
    SessionPrefs preferences;
    String notificationId;
    /**
     * Stays 0 unless the payload carries voice_message_id. It is assigned after downloadAudio is
     * called, and showNotification reads whatever value it holds when it runs.
     */
    int voiceMessageId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Reset to the app name for every message and used as the content title by every builder.
        title = getString(R.string.app_name);
        // Recreated for each message; showNotification, showTargetNotification and the audio
        // callback all write through this instance.
        preferences = new SessionPrefs(this);
        if (remoteMessage.getData() != null) {
            handleRemoteMessage(remoteMessage);
        }
    }

    private void showNotification(String msg) {
        Calendar c = Calendar.getInstance();
        // The current millisecond plus twice the day of month, so it lies between 2 and 1061. At
        // millisecond 250 on the 14th it is 250 + 14 + 14 = 278. notify replaces any shown
        // notification that has the same id.
        int uniqueID = c.get(Calendar.MILLISECOND) + c.get(Calendar.DATE) + c.get(Calendar.DATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channelId = "1";
        // Every branch assigns targetIntent, which the code after the chain relies on; a key with
        // no match falls through to SplashActivity.
        if (target.equals("homework")) {

            targetIntent = new Intent(this, HomeWorkTabsActivity.class);
        } else if (target.equals("trip")) {

            targetIntent = new Intent(this, Transport.class);
        } else if (target.equals("attendence")) {

            targetIntent = new Intent(this, Attendance.class);
        } else if (target.equals("assignment")) {
            // The message text itself goes in as the type extra.
            targetIntent = new Intent(this, HomeWorkTabsActivity.class).putExtra("type", msg);

        } else if (target.equals("showcase")) {
            // Notification_popup is started at once with the text, separately from the
            // notification, whose tap opens ShowCase_updated.
            Intent intent = new Intent(this, Notification_popup.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // clears any existing task before the popup opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            targetIntent = new Intent(this, ShowCase_updated.class);

        } else if (target.equals("event")) {

            targetIntent = new Intent(this, Callendar_updated.class);
        } else if (target.equals("day_care")) {

            targetIntent = new Intent(this, DaycareViewActivity.class);
        } else if (target.equals("invoice")) {
            // Carries the invoiceId from the latest payload that had invoice_id, or empty if no
            // payload had one.
            targetIntent = new Intent(this, FeeReceiptActivity.class).putExtra("invoice_id", invoiceId);
        } else if (target.equals("holiday")) {

            targetIntent = new Intent(this, Callendar_updated.class);
        } else if (target.equals("new_assignment")) {

            targetIntent = new Intent(this, New_AssignmentsActivity.class);
        } else if (target.equals("notification")) {
            Intent intent = new Intent(this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("notification_id", notificationId);
            startActivity(intent);
            targetIntent = new Intent(this, Parent_NotificationView.class);
            // Persisted under notification_id after the popup has been launched with the same id.
            preferences.putString("notification_id", notificationId);
        } else if (target.equals("voice_message")) {
            Intent intent = new Intent(this, CallingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // CallingActivity receives, as a string, the same uniqueID that the notification below
            // is posted with.
            intent.putExtra("NOTIFICATION_ID", String.valueOf(uniqueID));
            intent.putExtra("voice_message_id", String.valueOf(voiceMessageId));
            startActivity(intent);
            // Voice notifications go to channel "2"; the next message sets "1" again.
            channelId = "2";
            // sets targetIntent from the redirection target
            showTargetNotification(redirectionTarget);

        } else if (target.equals("progress_report")) {
            targetIntent = new Intent(this, ProgressnewActivity.class);
        } else if (target.equals("exam")) {
            targetIntent = new Intent(this, Examtimetable.class);
        } else if (target.equals("circular")){
            targetIntent = new Intent(this, CircularsActivity.class);
        }else if (target.equals("digital_content")){
            targetIntent = new Intent(this, ElveTiaActivity.class);
        }
         else if (target.equals("welcome_message")){
            targetIntent = new Intent(this, GridActivity.class);
        }else if (target.equals("online_exam")){
            targetIntent = new Intent(this, OnlineExamsActivity.class);
        }

        else {
            targetIntent = new Intent(this, SplashActivity.class);
        }
        // setFlags replaces any flags set earlier. CLEAR_TOP with SINGLE_TOP reuses an instance of
        // the activity already in the task instead of stacking another.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification's uniqueID as the request code gives each notification its own
        // PendingIntent, so an older invoice notification still opens its own invoice_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueID,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Used as the sound only in the pre-O branches; on O and above the sound comes from the
        // channel settings.
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689473");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { /*Notification with Oreo Version*/
            // On O and above, channelId has to name a channel that already exists or the system
            // does not show the notification. Ongoing keeps it from being swiped away, while
            // auto-cancel removes it when tapped.
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher) /*Small Icon*/
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setCategory("msg")
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId);
            Notification notification = builder.build();
            notificationManager.notify(uniqueID, notification);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // The API 23 branch sets no ongoing flag, unlike the other two branches.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)).setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg).setAutoCancel(true).setPriority(
                            Notification.PRIORITY_MAX).setSound(soundUri).setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(uniqueID, notification);
        } else {
            // Other pre-O versions get no large icon. Priority and sound are set on the
            // notification itself, since these versions have no channels.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg).setAutoCancel(true).setPriority(
                            Notification.PRIORITY_MAX).setSound(soundUri);
            notificationBuilder.setContentIntent(pendingIntent).setOngoing(true);

            Notification notification = notificationBuilder.build();

            notificationManager.notify(uniqueID, notification);
        }

    }


    /**
     * Mirrors the switch in showNotification to set targetIntent from the target key, reading the
     * text from the message field. It has no voice_message case, so that
     * key falls through to SplashActivity.
     */
    private void showTargetNotification(String targetKey) {
        Calendar c = Calendar.getInstance();
        int milliSec = c.get(Calendar.MILLISECOND);
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.DATE);
        int uniqueID = milliSec + day + month;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (targetKey.equals("homework")) {
            targetIntent = new Intent(this, HomeWorkTabsActivity.class);
        } else if (targetKey.equals("trip")) {
            targetIntent = new Intent(this, Transport.class);
        } else if (targetKey.equals("attendence")) {
            targetIntent = new Intent(this, Attendance.class);
        } else if (targetKey.equals("assignment")) {
            targetIntent = new Intent(this, HomeWorkTabsActivity.class).putExtra("type", this.message);
        } else if (targetKey.equals("showcase")) {
            // As in showNotification, the showcase and notification branches start their popup
            // immediately. A voice message redirecting here therefore starts CallingActivity first
            // and then this popup.
            Intent intent = new Intent(this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", this.message);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            targetIntent = new Intent(this, ShowCase_updated.class);
        } else if (targetKey.equals("event")) {
            targetIntent = new Intent(this, Callendar_updated.class);
        } else if (targetKey.equals("day_care")) {
            targetIntent = new Intent(this, DaycareViewActivity.class);
        } else if (targetKey.equals("invoice")) {
            targetIntent = new Intent(this, FeeReceiptActivity.class).putExtra("invoice_id", invoiceId);
        } else if (targetKey.equals("holiday")) {
            targetIntent = new Intent(this, Callendar_updated.class);
        } else if (targetKey.equals("notification")) {
            Intent intent = new Intent(this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", this.message);
            intent.putExtra("notification_id", this.notificationId);
            startActivity(intent);
            targetIntent = new Intent(this, Parent_NotificationView.class);
            // Writes the notificationId field; for voice messages that field still holds the value
            // from an earlier payload, if any.
            preferences.putString("notification_id", this.notificationId);
        } else if (targetKey.equals("progress_report")) {
            targetIntent = new Intent(this, ProgressnewActivity.class);
        } else if (targetKey.equals("new_assignment")) {
            targetIntent = new Intent(this, New_AssignmentsActivity.class);
        } else if (targetKey.equals("exam")) {
            targetIntent = new Intent(this, Examtimetable.class);
        }else if (targetKey.equals("circular")){
            targetIntent = new Intent(this, CircularsActivity.class);
        }else if (targetKey.equals("digital_content")){
            targetIntent = new Intent(this, ElveTiaActivity.class);
        }
        else if (targetKey.equals("welcome_message")){
            targetIntent = new Intent(this, GridActivity.class);
        }else if (targetKey.equals("online_exam")){
            targetIntent = new Intent(this, OnlineExamsActivity.class);
        }
        else {
            targetIntent = new Intent(this, SplashActivity.class);
        }
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0; the caller's later getActivity call uses the notification's uniqueID,
        // so it gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689473");
        // the builders are prepared but never posted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { /*Notification with Oreo Version*/
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher) /*Small Icon*/
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(this.message))
                    .setContentText(this.message)
                    .setAutoCancel(true)
                    .setCategory("msg")
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) /*Large Icon*/
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(this.message))
                    .setContentText(this.message) /*Notification Text*/
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setSound(soundUri);
        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(this.message))
                    .setContentText(this.message) /*Notification Text*/
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setSound(soundUri);
            notificationBuilder.setContentIntent(pendingIntent).setOngoing(true);
        }

    }


    /**
     * Initialises PRDownloader with the config, then hands it the URL, a fixed folder under the external
     * cache directory and the fixed name audioFile.mp3, so every download targets the same path.
     */
    private void downloadAudio(String audioUrl) {
        final String voiceMessage = message, voiceTarget = target, voiceRedirectionTarget = redirectionTarget;
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
        PRDownloader.download(audioUrl, getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles", "audioFile.mp3")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        //onDownloadComplete
                        File file = new File(
                                getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles",
                                "audioFile.mp3"
                        );
                        // Records the absolute path of the written file, then posts the
                        // notification with this message's text and targets, put back in case a
                        // later message has changed the fields meanwhile.
                        preferences.setAudioFilePath(file.getAbsolutePath());
                        target = voiceTarget;
                        redirectionTarget = voiceRedirectionTarget;
                        showNotification(voiceMessage);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                    }
                });
    }

    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        // For example, a message of {"message":"Fees due","target":"invoice","invoice_id":"42"}
        // sets message to Fees due, target to invoice and invoiceId to 42, and later posts a
        // notification that opens FeeReceiptActivity.
        String payload = remoteMessage.getData().get("message");
        Log.e("received_Msg", payload);
        JSONObject jsonObject = null;
        try {
            // getString throws when a key is missing, so message and target are required; optional
            // keys are checked with has first.
            jsonObject = new JSONObject(payload);
            message = jsonObject.getString("message");
            target = jsonObject.getString("target");
            if (jsonObject.has("invoice_id")){
                invoiceId = jsonObject.getString("invoice_id");
            }
            if (target.equals("showcase")) {
                notificationId = "showcase";
            }else if (target.equals("voice_message")){
                // A voice_message without an audio key shows nothing, because downloadAudio is not
                // called and the check below skips voice_message targets.
                if (jsonObject.has("audio")){
                    audioUrl = jsonObject.getString("audio");
                    // If redirection_target is missing, this throws before downloadAudio runs, so
                    // nothing is shown for that payload.
                    redirectionTarget = jsonObject.getString("redirection_target");

                    // the notification is shown once the audio has been downloaded
                    downloadAudio(audioUrl);
                    if (jsonObject.has("voice_message_id")){
                        voiceMessageId = jsonObject.getInt("voice_message_id");
                    }
                }
            }else {
                if (jsonObject.has("notification_id")) {
                    notificationId = jsonObject.getString("notification_id");
                }
            }

        } catch (JSONException e) {
            // Parsing stops at the first failing key. Fields already assigned keep their new
            // values, the rest keep those from an earlier message on this instance; target is
            // cleared so that the display check below shows nothing for this payload.
            e.printStackTrace();
            target = null;
        }


        // Voice messages are left to the download callback; all other targets are shown from here.
        if (target != null && !target.equals("voice_message")) {
            if (remoteMessage.getData() != null) {
                // Posting to the main looper makes showNotification, including its startActivity
                // calls, run on the main thread rather than on the thread that delivered the
                // message. The task keeps this message's fields and puts them back when it runs,
                // as a later message may have changed them by then.
                final String shownMessage = message, shownTarget = target, shownInvoiceId = invoiceId, shownNotificationId = notificationId;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target = shownTarget;
                        invoiceId = shownInvoiceId;
                        notificationId = shownNotificationId;
                        showNotification(shownMessage);
                    }
                });
            }
        }
    }
}
