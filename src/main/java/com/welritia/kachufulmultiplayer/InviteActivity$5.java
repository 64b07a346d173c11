package com.welritia.kachufulmultiplayer;

import com.welritia.game_utils.PrefData;
import com.facebook.f;
import com.facebook.i;
import com.facebook.login.g;

import java.util.Arrays;

/**
 * Result callback for the friends-permission request started from InviteActivity.
 */
final class InviteActivity$5 implements f{

    final InviteActivity activity;

    InviteActivity$5(InviteActivity inviteActivity){
        activity = inviteActivity;
    }

    @Override
    public void a(Object result) {

        g loginResult = (g) result;
        // The token is saved before branching, so it is stored on both paths.
        PrefData.setFbToken(loginResult.a.d);
        // When c is non-empty, login is requested again for public_profile and user_friends;
        // otherwise friends load right away.
        if (loginResult.c.size() > 0)
            com.facebook.login.f.a().a(activity, Arrays.asList("public_profile", "user_friends"));
        else
            activity.loadFriends();

    }

    @Override
    public void a(i error) {
        // On error only the status is hidden, and the screen stays open.
        activity.dialogs.hideStatus();
    }

    @Override
    public void a() {
        // In this case the invite screen closes as well.
        activity.dialogs.hideStatus();
        activity.finish();

    }

}
