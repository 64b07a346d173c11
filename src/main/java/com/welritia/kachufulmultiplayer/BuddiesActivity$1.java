package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives server events for this screen and picks a branch by the "en" field. Returning false
 * lets the Handler's own handleMessage run afterwards.
 */
final class BuddiesActivity$1 implements Handler.Callback {

    final BuddiesActivity this$0;

    BuddiesActivity$1(BuddiesActivity buddiesactivity) {
        this$0 = buddiesactivity;
    }

    public final boolean handleMessage(Message message) {
        try {
            // message.obj must hold JSON text. A parse error or a missing key is caught below, so
            // the event is dropped, but any fields already assigned stay changed.
            JSONObject response = new JSONObject(message.obj.toString());
            String event = response.getString("en");
            if (event.equals(ProtocolCodes.cmdRf)) {
                JSONObject friendData = response.getJSONObject("data");
                JSONArray friendArray = friendData.getJSONArray("ff");
                JSONArray sentArray = friendData.getJSONArray("sent");
                // The list is replaced rather than appended to, so friends no longer in "sent" are
                // removed. A failure mid-loop leaves the list partly filled.
                this$0.sentList = new ArrayList();
                for (int k = 0; k < sentArray.length(); k++) {
                    this$0.sentList.add(sentArray.getString(k));
                }

                (new StringBuilder("sent array is = = ")).append(this$0.sentList);
                this$0.onlineFriends = new ArrayList();
                this$0.allFriends = new ArrayList();
                for (int l = 0; l < friendArray.length(); l++) {
                    JSONObject friend = friendArray.getJSONObject(l);
                    HashMap friendMap = new HashMap();
                    String id = friend.getString("_id");
                    String userName = friend.getString("un");
                    String fbId = friend.getString("fid");
                    String picture = friend.getString("pp");
                    // Numbers are kept as strings in the row map, so the online check below
                    // compares against the string "1".
                    String chips = (new StringBuilder()).append(friend.getLong("Chips")).toString();
                    String level = (new StringBuilder()).append(friend.getJSONObject("counters").getInt("lvc")).toString();
                    String online = (new StringBuilder()).append(friend.getJSONObject("flags").getInt("_io")).toString();
                    friendMap.put("id", id);
                    friendMap.put("unm", userName);
                    friendMap.put("fid", fbId);
                    friendMap.put("pp", picture);
                    friendMap.put("chip", chips);
                    friendMap.put("lvl", level);
                    friendMap.put("online", online);
                    // A friend counts as online only when "_io" is 1. Every friend also goes into
                    // allFriends, so online friends appear in both lists.
                    if (online.equals("1")) {
                        this$0.onlineFriends.add(friendMap);
                    }
                    this$0.allFriends.add(friendMap);
                }

                // Only a tab index above 2 is moved back to the friends tab. Tabs 1 and 2 keep
                // their selection.
                if (this$0.tabIndex > 2) {
                    this$0.tabIndex = 1;
                    this$0.selectTab(this$0.friendsTab);
                }
                this$0.refreshList();
            } else
            if (event.equals(ProtocolCodes.cmdBul)) {
                JSONArray requestArray = response.getJSONArray("data");
                this$0.requests = new ArrayList();
                for (int i = 0; i < requestArray.length(); i++) {
                    JSONObject request = requestArray.getJSONObject(i);
                    HashMap requestMap = new HashMap();
                    String requesterId = request.getString("_id");
                    String requesterName = request.getString("un");
                    String requesterPicture = request.getString("pp");
                    requestMap.put("id", requesterId);
                    requestMap.put("unm", requesterName);
                    requestMap.put("pp", requesterPicture);
                    this$0.requests.add(requestMap);
                }

                // A request list always switches the view to tab 3.
                this$0.tabIndex = 3;
                this$0.selectTab(this$0.requestsTab);
                this$0.refreshList();
            } else
            if (event.equals(ProtocolCodes.cmdBu)) {
                this$0.helper.hideStatus();
                if (this$0.adapter != null)
                    this$0.adapter.notifyDataSetChanged();
            } else
            if (event.equals(ProtocolCodes.cmdMp)) {
                Intent profileIntent = new Intent(this$0, com.welritia.kachufulmultiplayer.UserProfileActivity.class);
                profileIntent.putExtra("data", response.toString());
                this$0.startActivity(profileIntent);
            } else
            if (event.equals(ProtocolCodes.cmdRefreshComponent)) {
                this$0.tabIndex = 1;
                this$0.selectTab(this$0.friendsTab);
                this$0.loadTab(1);
            } else
            if (event.equals(ProtocolCodes.cmdRefreshBlock)) {
                this$0.tabIndex = 3;
                this$0.selectTab(this$0.requestsTab);
                this$0.loadTab(3);
            } else
            if (event.equals(ProtocolCodes.cmdGcth)) {
                this$0.helper.hideStatus();
                Intent chatIntent = new Intent(this$0, com.welritia.kachufulmultiplayer.ChatActivity.class);
                chatIntent.putExtra("data", response.toString());
                this$0.startActivity(chatIntent);
                // Static caches are cleared before finishing, so a later BuddiesActivity does not
                // show stale table data.
                BuddiesActivity.cachedData = null;
                BuddiesActivity.cachedTable = null;
                this$0.finish();
            } else
            if (event.equals(ProtocolCodes.cmdRb)) {
                this$0.helper.hideStatus();
                // Reloads whichever tab is current. On the profile tab (4) the action button is
                // also disabled.
                this$0.loadTab(this$0.tabIndex);
                if (this$0.tabIndex == 4) {
                    this$0.actionButton.setOnTouchListener(null);
                    this$0.actionButton.setAlpha(0.7F);
                }
            } else
            if (event.equals(ProtocolCodes.cmdGui)) {
                this$0.helper.hideStatus();
                JSONObject tableData = response.getJSONObject("data");
                this$0.balance = tableData.getLong("bv");
                this$0.privateFlag = tableData.getInt("_ip");
                this$0.modeFlag = tableData.getInt("mode");
                this$0.hostId = tableData.getJSONObject("ui").getString("_id");
                this$0.tableId = tableData.getString("_id");
                // Only a "_ip" of 1 means private, and only a mode of 1 means Round Mode. Any
                // other value falls to the other label.
                String tableType = this$0.privateFlag != 1 ? " - Public Table" : " - Private Table";
                String modeName = this$0.modeFlag != 1 ? "Quick Mode" : "Round Mode";
                String hostName = tableData.getJSONObject("ui").getString("un");
                this$0.hostNameText.setText((new StringBuilder()).append(hostName).append(" playing on...").toString());
                this$0.tableInfoText.setText((new StringBuilder()).append(modeName).append(tableType).toString());
                this$0.balanceText.setText((new StringBuilder()).append(NumberFormatter.abbreviateLong(this$0.balance)).toString());
                // 0 is View.VISIBLE.
                this$0.tableInfoHolder.setVisibility(0);
            } else
            if (event.equals(ProtocolCodes.cmdGti)) {
                this$0.helper.hideStatus();
                // A false flag shows the server's message and stays on this screen. Otherwise the
                // play screen opens and this one closes.
                if (!response.getBoolean("flag")) {
                    this$0.helper.showAlert(this$0, response.getString("msg"), 1, this$0.dialogTitle);
                } else {
                    Intent playIntent = new Intent(this$0, com.welritia.kachufulmultiplayer.PlayActivity.class);
                    playIntent.putExtra("data", response.toString());
                    this$0.startActivity(playIntent);
                    BuddiesActivity.cachedData = null;
                    BuddiesActivity.cachedTable = null;
                    this$0.finish();
                }
            } else
            if (event.equals(ProtocolCodes.cmdIu)) {
                this$0.helper.hideStatus();
                if (!response.getBoolean("flag")) {
                    // 4 is View.INVISIBLE, so the button keeps its layout space.
                    this$0.profileButton.setVisibility(4);
                    this$0.helper.showAlert(this$0, response.getString("msg"), 1, this$0.dialogTitle);
                } else {
                    this$0.tabIndex = 4;
                    // Re-enables the action button, which a block or remove response may have
                    // disabled.
                    this$0.actionButton.setOnTouchListener(this$0.friendTouchListener);
                    this$0.actionButton.setAlpha(1F);
                    this$0.contentLayer.setVisibility(0);
                    this$0.profileButton.setVisibility(0);
                    this$0.closeButton.setVisibility(4);
                    this$0.headerLayer.setVisibility(4);
                    this$0.selectTab(this$0.profileTab);
                    JSONObject profileData = response.getJSONObject("data");
                    String pictureUrl = profileData.getString("pp");
                    // Relative picture paths are resolved against the server base URL
                    if (!pictureUrl.startsWith("http://") && !pictureUrl.startsWith("https://"))
                        pictureUrl = (new StringBuilder()).append(this$0.helper.email).append(pictureUrl).toString();
                    this$0.selectedId = profileData.getString("_id");
                    this$0.selectedFriendStatus = profileData.getString("_if");
                    // A "_if" of "1" means already a friend, so the button offers removal. Any
                    // other value offers adding.
                    if (this$0.selectedFriendStatus.equals("1"))
                        this$0.actionButton.setText("Remove Friend");
                    else
                        this$0.actionButton.setText("Add as Friend");
                    this$0.nameText.setText(profileData.getString("un"));
                    this$0.imageLoader.loadImage(4, pictureUrl, this$0.placeholder, this$0.avatarView);
                }
            } else
            if (event.equals(ProtocolCodes.cmdAb) || event.equals(ProtocolCodes.cmdRb)) {
                this$0.helper.hideStatus();
                // Disables the button after the action so it cannot be sent twice.
                this$0.actionButton.setOnTouchListener(null);
                this$0.actionButton.setAlpha(0.7F);
            }
        } catch (Exception exception) {
            (new StringBuilder("Listen Event == EXP == ")).append(exception);
            exception.printStackTrace();
        }
        // Always false, including after an exception.
        return false;
    }
}
