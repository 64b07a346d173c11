/*
 * Stand-in for the Facebook Android SDK 4.x: CallbackManagerImpl. In the stand-in the login, share and
 * game-request dialogs open no activity and answer their registered callbacks themselves, so no
 * activity result belongs to Facebook.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Never claims a result, where the SDK's onActivityResult dispatches to registered callbacks.
 */
public final class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
