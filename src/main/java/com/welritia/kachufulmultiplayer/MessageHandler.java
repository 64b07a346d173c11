package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for MessageActivity that writes directly to its fields and views, so the Handler it is
 * attached to must run on the main looper.
 */
final class MessageHandler implements Handler.Callback {

    final MessageActivity activity;

    MessageHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {



        try {

            JSONObject json = new JSONObject(msg.obj.toString());


            // Event Name
            String en = json.getString("en");

            // Message list data
            if (en.equals(ProtocolCodes.cmdGgch)) {
                activity.gameManager.showStatus(activity,"Setting data...");

                // Extract 'data' array from response
                JSONArray data = json.getJSONArray("data");
                // The list is rebuilt from scratch, so earlier entries are dropped and a fresh
                // adapter is made below.
                activity.messages = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < data.length(); i++) {
                    // Extract each message JSON object
                    JSONObject json_2 = data.getJSONObject(i);

                    // Map to hold the message data
                    HashMap<String, String> hashmap = new HashMap<String, String>();

                    // Extract individual message fields
                    String id = json_2.getString("_id");        // ID
                    // Map keys differ from JSON keys: "fun" is stored as "unm" and "m" as
                    // "message". Any missing field throws and abandons the whole update.
                    String fun = json_2.getString("fun");       // User Name
                    String pp = json_2.getString("pp");         // Profile Picture URL

                    String moment = json_2.getString("moment"); // 'moment' field
                    String message = json_2.getString("m");     // 'm' field

                    // Store data in the HashMap
                    hashmap.put("id", id);
                    hashmap.put("unm", fun);
                    hashmap.put("pp", pp);
                    hashmap.put("moment", moment);
                    hashmap.put("message", message);

                    // Add this HashMap to the list of messages
                    activity.messages.add(hashmap);
                }

                if (activity.messages.size() > 0) {
                    // Set visibility of ListView to visible and hide noResultText
                    activity.messageListView.setVisibility(View.VISIBLE);
                    activity.noResultText.setVisibility(View.INVISIBLE);

                    // Create adapter for the list and set it to ListView
                    activity.messageAdapter = activity.new MessageAdapter();
                    activity.messageListView.setAdapter(activity.messageAdapter);

                } else {
                    // Hide progress UI and set visibility of ListView to invisible
                    activity.gameManager.hideStatus();
                    activity.messageListView.setVisibility(View.INVISIBLE);
                    activity.noResultText.setVisibility(View.VISIBLE);
                }
            }
            // Message Deleted
            else if (en.equals(ProtocolCodes.cmdDcm)) {
                activity.gameManager.hideStatus();
                // After a delete the cmdGac request is sent again with an empty encrypted payload.
                activity.socketManager.emit(ProtocolCodes.cmdGac,activity.gameManager.encrypt(ProtocolCodes.cmdGac,new JSONObject()));

                // -1 means nothing is selected. Otherwise the entry is removed by index; an
                // out-of-range index throws and ends in the catch.
                if (activity.selectedPosition != -1) {
                    activity.messages.remove(activity.selectedPosition);

                }

                if (activity.messages.size() > 0) {
                    activity.messageListView.setVisibility(View.VISIBLE);
                    activity.noResultText.setVisibility(View.INVISIBLE);

                    // The existing adapter is reused when present; a new one is made only if none
                    // exists yet.
                    if (activity.messageAdapter != null) {
                        activity.messageAdapter.notifyDataSetChanged();
                    } else {
                        activity.messageAdapter = activity.new MessageAdapter();
                        activity.messageListView.setAdapter(activity.messageAdapter);
                    }
                } else {
                    activity.gameManager.hideStatus();
                    activity.messageListView.setVisibility(View.INVISIBLE);
                    activity.noResultText.setVisibility(View.VISIBLE);
                }
            } else if(en.equals(ProtocolCodes.cmdGcth)) {
                activity.gameManager.hideStatus();
                Intent intent = new Intent(activity,ChatActivity.class);

                // The full response is passed on as the "data" extra, and this screen finishes
                // after starting ChatActivity.
                intent.putExtra("data",json.toString());
                activity.startActivity(intent);
                activity.finish();

            }


        } catch (Exception e) {

            // Errors are printed and the status is hidden, and returning false lets the Handler
            // run its own handleMessage afterwards.
            System.out.println("Listen Event == EXP == "+e);
            activity.gameManager.hideStatus();

        }

        return false;
    }
}
