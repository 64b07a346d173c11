/*
 * Stand-in for the Facebook Android SDK 4.x: CallbackManager (activity results of the Facebook dialogs).
 */
package com.facebook;

import android.content.Intent;

/**
 * Lacks the SDK's nested Factory, whose create() gives instances there.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
