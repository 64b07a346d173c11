/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid <= 17), which needs Play services
 * and the network. getToken() gives a token made once per install (a random UUID kept in
 * SharedPreferences).
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        // Takes the app from the hidden ActivityThread.currentApplication(), where the SDK uses
        // the default FirebaseApp.
        if (instance == null) instance = new FirebaseInstanceId(ActivityThread.currentApplication());
        return instance;
    }

    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
