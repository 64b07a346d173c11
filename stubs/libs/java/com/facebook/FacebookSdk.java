/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-android-sdk), which needs an app id,
 * the network and the Facebook app. Only the members the app calls. Keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null until sdkInitialize runs; the SDK throws an exception here instead.
        return applicationContext;
    }
}
