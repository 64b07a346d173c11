package com.welritia.kachufulmultiplayer;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the response's "data" array of permission entries and decides whether to load friends or
 * ask for the user_friends permission.
 */
final class InviteActivity$4 implements GraphRequest.Callback{

    final InviteActivity activity;

    InviteActivity$4(InviteActivity inviteActivity){
        activity = inviteActivity;
    }

    @Override
    public void onCompleted(GraphResponse response) {

        new StringBuilder("Response is = ").append(response);

        boolean isPermit = false;

        try {
            JSONObject json = new JSONObject(response.getRawResponse());
            new StringBuilder("json data = ").append(json);
            JSONArray data_json = json.getJSONArray("data");
            for (int j = 0; j < data_json.length(); j++) {

                // Only the first "user_friends" entry decides, because the loop breaks after it.
                if (data_json.getJSONObject(j).getString("permission").equals("user_friends")) {
                    isPermit = true;
                    // Any status other than "granted" leads to a new permission request.
                    if (data_json.getJSONObject(j).getString("status").equals("granted")){
                        activity.loadFriends();
                    }else{
                        activity.dialogs.hideStatus();
                        activity.requestFriendsPermission();
                    }
                    break;
                }
            }

            // No "user_friends" entry at all is handled like a permission that was not granted.
            if (!isPermit) {
                activity.dialogs.hideStatus();
                activity.requestFriendsPermission();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A response that can't be read (a failed request, no data array) is handled like a
            // missing entry, so the screen does not stay behind the status.
            activity.dialogs.hideStatus();
            activity.requestFriendsPermission();
        }
    }

}
