/*
 * Stand-in for the Facebook Android SDK 4.x: ShareDialog. show() opens nothing: on the main thread it
 * answers the registered callback with success (a Sharer.Result without post id).
 * Test hooks (stand-in only): cancelNextShare, failNextShare (for the next show), getLastShared.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static boolean cancelNext;
    private static String failNext;
    private static ShareContent lastShared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Test hook: the next share is cancelled. */
    public static synchronized void cancelNextShare() {
        cancelNext = true;
    }

    /** Test hook: the next share fails with this message. */
    public static synchronized void failNextShare(String message) {
        failNext = message;
    }

    /** Test hook: the content of the last successful share. */
    public static synchronized ShareContent getLastShared() {
        return lastShared;
    }

    /**
     * Always true, whatever the type; the SDK's answer depends on whether a dialog can share that
     * type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * The CallbackManager is ignored, unlike the SDK, which registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        final boolean cancel;
        final String failure;
        synchronized (ShareDialog.class) {
            cancel = cancelNext;
            failure = failNext;
            cancelNext = false;
            failNext = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (cancel) {
                    callback.onCancel();
                } else if (failure != null) {
                    callback.onError(new FacebookException(failure));
                } else {
                    synchronized (ShareDialog.class) {
                        lastShared = content;
                    }
                    callback.onSuccess(new Sharer.Result(null));
                }
            }
        });
    }
}
