package com.welritia.kachufulmultiplayer;

import android.os.Handler;
import android.os.Message;

import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles server messages on the invite screen. Only cmdIfip is acted on; other commands are
 * ignored.
 */
final class PlayInviteActivity$2 implements Handler.Callback {
    final PlayInviteActivity activity;

    PlayInviteActivity$2(PlayInviteActivity playInviteActivity) {
        this.activity = playInviteActivity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        try {
            JSONObject serverMessage = new JSONObject(message.obj.toString());
            if (serverMessage.getString("en").equals(ProtocolCodes.cmdIfip)) {
                // Both lists are replaced, not appended, so each reply is the full invitee set.
                this.activity.globalInvitees = new ArrayList<>();
                this.activity.buddyInvitees = new ArrayList<>();
                JSONArray data = serverMessage.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject invitee = data.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // getString throws if any key is missing. The catch then drops the rest of the
                    // message, leaving the lists partly filled.
                    String uid = invitee.getString("_id");
                    String name = invitee.getString("un");
                    String profilePic = invitee.getString("pp");
                    String points = invitee.getString("det");
                    String type = invitee.getString("type");
                    hashMap.put("_id", uid);
                    hashMap.put("un", name);
                    hashMap.put("pp", profilePic);
                    hashMap.put("det", points);
                    hashMap.put("type", type);
                    hashMap.put("type", type);
                    // Each invitee starts as not yet invited ("0").
                    hashMap.put("invited", "0");
                    // Entries whose type is neither "global" nor "buddy" are not listed.
                    if (type.equals("global")) {
                        this.activity.globalInvitees.add(hashMap);
                    } else if (type.equals("buddy")) {
                        this.activity.buddyInvitees.add(hashMap);
                    }
                }
                // Tab 1 shows global invitees; any other tab shows buddies.
                if (this.activity.inviteTab == 1) {
                    PlayInviteActivity.populateInviteList(this.activity, this.activity.globalInvitees, false);
                } else {
                    PlayInviteActivity.populateInviteList(this.activity, this.activity.buddyInvitees, false);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        } catch (Exception exp) {
            new StringBuilder("Listen Event == EXP == ").append(exp);
            return false;
        }
    }
}
