/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric): Kit, the base of a Fabric kit.
 */
package io.fabric.sdk.android;

/**
 * Declares none of the SDK Kit's abstract methods.
 */
public abstract class Kit<Result> {
}
