/*
 * Receives Firebase Cloud Messaging callbacks for incoming push messages and for newly issued
 * registration tokens.
 */
package com.cyvara.japan;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }

    @Override
    public void onNewToken(String token) {



    }
}
