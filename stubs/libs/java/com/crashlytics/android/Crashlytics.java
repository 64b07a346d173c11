/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), crash reporting: does nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, unlike the real kit, which reports crashes.
 */
public class Crashlytics extends Kit<Void> {
}
