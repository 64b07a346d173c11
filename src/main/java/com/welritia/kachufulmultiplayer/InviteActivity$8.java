package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Closes the alert without other action.
 */
final class InviteActivity$8 implements View.OnClickListener{

    final InviteActivity activity;

    InviteActivity$8(InviteActivity inviteActivity){
        activity = inviteActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogs.dismissAlert();
    }

}
