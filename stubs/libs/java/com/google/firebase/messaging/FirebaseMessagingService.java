/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging <= 17):
 * FirebaseMessagingService, a service that does nothing but let subclasses override
 * onMessageReceived().
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here calls onMessageReceived, which the SDK's service runs for each incoming message.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
