package com.welritia.kachufulmultiplayer;

import android.os.Handler;
import android.os.Message;

import com.welritia.game_utils.ProtocolCodes;

import org.json.JSONObject;

/**
 * Message callback for InviteActivity. It redraws the friend list once the friend data has been
 * stored.
 */
final class InviteActivity$2 implements Handler.Callback{

    final InviteActivity activity;

    InviteActivity$2(InviteActivity inviteActivity){
        activity = inviteActivity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            String resp = (msg.obj).toString();
            JSONObject jb = new JSONObject(resp);
            String newEvent = jb.getString("en");
            // Sent by InviteActivity$6 only after the friend lists are rebuilt, so the four lists
            // are filled and index-aligned here.
            if(newEvent.equals(ProtocolCodes.cmdInevitable)){
                activity.emptyText.setText("You haven't any invitable friend....!");
                new StringBuilder("NAMEMEMEMEME size = ").append(activity.friendNames.size());
                activity.drawFriendsList(activity.friendIds, activity.friendNames, activity.friendImages, activity.friendSelected);

            }
        } catch (Exception e) {
            new StringBuilder("Listen Event == EXP == ").append(e);
            e.printStackTrace();
        }
        // Returning false lets the message fall through to Handler.handleMessage.
        return false;
    }

}
