/*
 * Stand-in for the Facebook Android SDK 4.x: GameRequestDialog. show() opens nothing: on the main
 * thread it answers the registered callback with success, a new request id and the recipients given.
 * Test hooks (stand-in only): cancelNextRequest, failNextRequest (for the next show), getLastRequest.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRequestDialog {
    private static boolean cancelNext;
    private static String failNext;
    private static GameRequestContent lastRequest;

    private FacebookCallback<Result> callback;

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }

        @Override
        public String toString() {
            return "{request: " + requestId + ", to: " + to + "}";
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    /** Test hook: the next request is cancelled. */
    public static synchronized void cancelNextRequest() {
        cancelNext = true;
    }

    /** Test hook: the next request fails with this message. */
    public static synchronized void failNextRequest(String message) {
        failNext = message;
    }

    /** Test hook: the content of the last successful request. */
    public static synchronized GameRequestContent getLastRequest() {
        return lastRequest;
    }

    public static boolean canShow() {
        return true;
    }

    /**
     * The CallbackManager is ignored; the SDK registers this callback with it for the dialog's
     * activity result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final boolean cancel;
        final String failure;
        synchronized (GameRequestDialog.class) {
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
                    synchronized (GameRequestDialog.class) {
                        lastRequest = content;
                    }
                    // A random 16-digit id, 10^15 plus less than 8999999999999999; the SDK instead
                    // returns the id Facebook assigns.
                    String requestId = String.valueOf(1000000000000000L + (long) (new Random().nextDouble() * 8999999999999999L));
                    callback.onSuccess(new Result(requestId, new ArrayList<String>(content.getRecipients())));
                }
            }
        });
    }
}
