// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessagingService): a plain Service.
// An intent started on it with extras is handed to onMessageReceived as a RemoteMessage; a test may also call
// onNewToken/onMessageReceived on the service directly. No token is fetched.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onNewToken(String token) {}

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
