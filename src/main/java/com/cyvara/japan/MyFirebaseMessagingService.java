package com.cyvara.japan;

import com.google.firebase.messaging.FirebaseMessagingService;

import g9.t_2;

/**
 * Both overrides below ignore what they receive and do nothing.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void d(t_2 remoteMessage) {

    }

    @Override
    public void e(String token) {



    }
}
