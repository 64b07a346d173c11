package com.welritia.kachufulmultiplayer;

import android.os.Message;

import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.ProtocolCodes;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the friend lists from the response's "data" array, then posts cmdInevitable so
 * InviteActivity redraws.
 */
final class InviteActivity$6 implements GraphRequest.Callback {

    final InviteActivity activity;

    InviteActivity$6(InviteActivity inviteActivity) {
        activity = inviteActivity;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        try {
            new StringBuilder(" response received : ").append(response);
            JSONObject jb = new JSONObject(response.getRawResponse());
            JSONArray data = jb.getJSONArray("data");

            new StringBuilder("DATA ").append(data);
            // All eight lists are replaced, not appended to. Index i refers to the same friend in
            // the ids, names, images and selected lists.
            activity.pendingNames = new ArrayList<String>();
            activity.pendingImages = new ArrayList<String>();
            activity.pendingSelected = new ArrayList<Boolean>();
            activity.pendingIds = new ArrayList<String>();
            activity.friendNames = new ArrayList<String>();
            activity.friendImages = new ArrayList<String>();
            activity.friendSelected = new ArrayList<Boolean>();
            activity.friendIds = new ArrayList<String>();

            // The first 50 friends are listed, the rest wait to replace invited ones
            int n = data.length();
            if (n > 50) {
                n = 50;
            }
            // Each entry needs "name", "id" and picture.data.url. A missing key throws, and the
            // message below is then never sent; the catch only hides the status.
            for (int i = 0; i < n; i++) {
                activity.friendNames.add(data.getJSONObject(i).getString("name"));
                activity.friendIds.add(data.getJSONObject(i).getString("id"));
                activity.friendSelected.add(false);
                activity.friendImages.add(data.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
            }

            // For example, 120 friends give 50 listed and 70 pending.
            if (data.length() > 50) {
                for (int j = 50; j < data.length(); j++) {
                    activity.pendingNames.add(data.getJSONObject(j).getString("name"));
                    activity.pendingIds.add(data.getJSONObject(j).getString("id"));
                    activity.pendingSelected.add(false);
                    activity.pendingImages.add(data.getJSONObject(j).getJSONObject("picture").getJSONObject("data").getString("url"));
                }
            }

            // Posted only after the lists are complete, so the handler draws full data.
            Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdInevitable);
            InviteActivity.messageHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            activity.dialogs.hideStatus();
        }
    }

}
