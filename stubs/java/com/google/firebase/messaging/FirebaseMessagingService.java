// Stand-in for Firebase Cloud Messaging: a service that never receives messages or tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessaging", "onMessageReceived");
    }

    public void onNewToken(String token) {
        Log.d("FirebaseMessaging", "onNewToken");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
