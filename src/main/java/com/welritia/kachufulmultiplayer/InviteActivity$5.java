package com.welritia.kachufulmultiplayer;

import com.welritia.game_utils.PrefData;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Result callback for the friends-permission request started from InviteActivity.
 */
final class InviteActivity$5 implements FacebookCallback{

    final InviteActivity activity;

    InviteActivity$5(InviteActivity inviteActivity){
        activity = inviteActivity;
    }

    @Override
    public void onSuccess(Object result) {

        LoginResult loginResult = (LoginResult) result;
        // The token is saved before branching, so it is stored on both paths.
        PrefData.setFbToken(loginResult.getAccessToken().getToken());
        // When some permission was denied, login is requested again for public_profile and user_friends;
        // otherwise friends load right away.
        if (loginResult.getRecentlyDeniedPermissions().size() > 0)
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        else
            activity.loadFriends();

    }

    @Override
    public void onError(FacebookException error) {
        // On error only the status is hidden, and the screen stays open.
        activity.dialogs.hideStatus();
    }

    @Override
    public void onCancel() {
        // In this case the invite screen closes as well.
        activity.dialogs.hideStatus();
        activity.finish();

    }

}
