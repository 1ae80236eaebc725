/*
 * Stand-in for the push host's side of Firebase Cloud Messaging. The real library hands messages
 * over through Google Play services, which this host lacks, so here the service itself is the
 * entry: starting it with an intent whose extras are the message's data delivers that message to
 * onMessageReceived, as the push host would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
