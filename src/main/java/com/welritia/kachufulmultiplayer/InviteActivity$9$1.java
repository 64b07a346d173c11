package com.welritia.kachufulmultiplayer;

import android.view.View;

    /**
     * OK action for the "Invited successfully" alert.
     */
    final class InviteActivity$9$1 implements View.OnClickListener{

        final InviteActivity$9 outer;

        InviteActivity$9$1(InviteActivity$9 inviteActivity$9){
            outer = inviteActivity$9;
        }

        @Override
        public void onClick(View v) {
            outer.activity.dialogs.dismissAlert();
            // Once no invitable friends remain, the invite screen closes as well.
            if (outer.activity.friendIds.size() == 0){
                outer.activity.finish();
            }
        }

    }
