/*
 * Stand-in for the Facebook Android SDK 4.x: LoginManager. A login opens nothing: on the main thread
 * it answers the registered callback with the stand-in's local account (GraphRequest.getLocalProfile)
 * and a new token holding the asked permissions, which becomes the current AccessToken.
 * Test hooks (stand-in only, each for the next login): cancelNextLogin, failNextLogin,
 * declineOnNextLogin.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static boolean cancelNext;
    private static String failNext;
    private static Set<String> declineNext = new HashSet<String>();

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** Test hook: the next login is cancelled. */
    public static synchronized void cancelNextLogin() {
        cancelNext = true;
    }

    /** Test hook: the next login fails with this message. */
    public static synchronized void failNextLogin(String message) {
        failNext = message;
    }

    /** Test hook: the next login declines these permissions. */
    public static synchronized void declineOnNextLogin(String... permissions) {
        declineNext = new HashSet<String>(Arrays.asList(permissions));
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The CallbackManager is ignored; the SDK registers this callback with it so activity results
     * reach it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final boolean cancel;
        final String failure;
        final Set<String> denied = new HashSet<String>();
        synchronized (LoginManager.class) {
            cancel = cancelNext;
            failure = failNext;
            denied.addAll(declineNext);
            cancelNext = false;
            failNext = null;
            declineNext.clear();
        }
        denied.retainAll(permissions);
        final Set<String> granted = new HashSet<String>(permissions);
        granted.removeAll(denied);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (cancel) {
                    callback.onCancel();
                } else if (failure != null) {
                    callback.onError(new FacebookException(failure));
                } else {
                    String userId = GraphRequest.getLocalProfile().optString("id");
                    AccessToken previous = AccessToken.getCurrentAccessToken();
                    Set<String> all = new HashSet<String>(granted);
                    if (previous != null && previous.getUserId().equals(userId)) all.addAll(previous.getPermissions());
                    all.removeAll(denied);
                    AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, all, denied);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, granted, denied));
                }
            }
        });
    }
}
