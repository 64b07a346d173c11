/*
 * Processes server replies that arrive as Handler messages for the request-list screen, running on
 * the Looper thread of the Handler it is attached to. Each message's object is parsed as JSON and
 * dispatched on its "en" event name. One event rebuilds the whole request list, one either opens
 * the play screen or shows an alert, and one removes a single request by id. The handler writes
 * the activity's requests list, adapter and list and empty views directly, so the adapter sees
 * these changes.
 */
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
 * Every path returns false, so the Handler's own handleMessage still runs after this callback.
 */
final class NotificationHandler implements Handler.Callback {
    final NotificationActivity activity;

    NotificationHandler(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        try {
            // A malformed reply or a missing key throws and falls to the catch below, so the
            // message is dropped and the status hidden, without changing the list's views.
            JSONObject jsonObject = new JSONObject(msg.obj.toString());
            String eventName = jsonObject.getString("en");
            if (eventName.equals(ProtocolCodes.cmdNrd)) {
                JSONArray requests = jsonObject.getJSONObject("data").getJSONArray("requests");
                // The list is replaced rather than cleared, so a reply with an empty array
                // discards all earlier entries.
                this.activity.requests = new ArrayList<>();
                for (int x = 0; x < requests.length(); x++) {
                    JSONObject object = requests.getJSONObject(x);
                    HashMap<String, String> map = new HashMap<>();
                    String id = object.getString("_id");
                    String type = object.getString("t");
                    String date = object.getString("cd");
                    String name = object.getString("un");
                    String pp = object.getString("pp");
                    String moment = object.getString("moment");
                    // Chips and table type apply only to some request types, so each defaults to
                    // "-". For example, type "send" with Chips 500 gives chip "500" and tblType
                    // "-", while an unrecognised type keeps "-" for both.
                    String chips = "-";
                    String tableType = "-";
                    // The type is matched without regard to case, so "SEND" also reads Chips.
                    if (type.equalsIgnoreCase("send")) {
                        chips = "" + object.getLong("Chips");
                    } else if (type.equalsIgnoreCase("joinTable")) {
                        tableType = "" + object.getJSONObject("tbInfo").getInt("_ip");
                    }
                    // The map keys differ from the JSON keys ("un" becomes "unm", "Chips" becomes
                    // "chip"), and the adapter reads these map keys.
                    map.put("id", id);
                    map.put("type", type);
                    map.put("date", date);
                    map.put("unm", name);
                    map.put("pp", pp);
                    map.put("moment", moment);
                    map.put("chip", chips);
                    map.put("tblType", tableType);
                    this.activity.requests.add(map);
                }
                if (this.activity.requests.size() > 0) {
                    // The hidden view is made INVISIBLE, not GONE, so it keeps its layout space.
                    this.activity.requestListView.setVisibility(View.VISIBLE);
                    this.activity.emptyView.setVisibility(View.INVISIBLE);
                    // A full refresh always builds a new adapter over the replaced list instead of
                    // notifying the old one.
                    this.activity.adapter = this.activity.new RequestAdapter();
                    this.activity.requestListView.setAdapter(this.activity.adapter);
                    return false;
                }
                // On this event the status is hidden only when the list comes back empty.
                this.activity.gameManager.hideStatus();
                this.activity.requestListView.setVisibility(View.INVISIBLE);
                this.activity.emptyView.setVisibility(View.VISIBLE);
                return false;
            } else if (eventName.equals(ProtocolCodes.cmdGti)) {
                this.activity.gameManager.hideStatus();
                // A false flag keeps the user on this screen with the server's message in an alert
                // that the click listener dismisses.
                boolean flag = jsonObject.getBoolean("flag");
                if (!flag) {
                    String msgStr = jsonObject.getString("msg");
                    this.activity.gameManager.showAlert(this.activity, msgStr, 1, new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public final void onClick(View v) {
                            NotificationHandler.this.activity.gameManager.dismissAlert();
                        }
                    });
                    return false;
                }
                // The whole reply is passed on as a string extra. Calling finish removes this
                // screen, so going back does not return to it.
                Intent intent = new Intent(this.activity, PlayActivity.class);
                intent.putExtra("data", jsonObject.toString());
                this.activity.startActivity(intent);
                this.activity.finish();
                return false;
            } else if (eventName.equals(ProtocolCodes.cmdRn)) {
                this.activity.gameManager.hideStatus();
                JSONObject data = jsonObject.getJSONObject("data");
                String removedId = data.getString("_id");
                int i = 0;
                // A linear search that removes only the first entry whose "id" matches. With no
                // match the list is unchanged, but the views below are still refreshed.
                while (true) {
                    if (i >= this.activity.requests.size()) {
                        break;
                    } else if (this.activity.requests.get(i).get("id").equals(removedId)) {
                        this.activity.requests.remove(i);
                        break;
                    } else {
                        i++;
                    }
                }
                if (this.activity.requests.size() > 0) {
                    this.activity.requestListView.setVisibility(View.VISIBLE);
                    this.activity.emptyView.setVisibility(View.INVISIBLE);
                    // The adapter is still null if no full refresh has ever produced a non-empty
                    // list, so one is created here instead of notifying.
                    if (this.activity.adapter == null) {
                        this.activity.adapter = this.activity.new RequestAdapter();
                        this.activity.requestListView.setAdapter(this.activity.adapter);
                        return false;
                    }
                    this.activity.adapter.notifyDataSetChanged();
                    return false;
                }
                this.activity.requestListView.setVisibility(View.INVISIBLE);
                this.activity.emptyView.setVisibility(View.VISIBLE);
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            new StringBuilder("Listen Event == EXP == ").append(e);
            e.printStackTrace();
            this.activity.gameManager.hideStatus();
            return false;
        }
    }
}
