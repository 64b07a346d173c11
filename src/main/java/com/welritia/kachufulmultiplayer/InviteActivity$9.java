package com.welritia.kachufulmultiplayer;

import android.view.View;

import com.welritia.game_utils.ProtocolCodes;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

    /**
     * Handles the outcome of inviting the comma-separated friend ids in ids. On success it reports
     * the invite and swaps the invited friends for pending ones.
     */
    final class InviteActivity$9 implements FacebookCallback{

        final InviteActivity activity;
        final String ids;

        InviteActivity$9(InviteActivity inviteActivity,String s){
            activity = inviteActivity;
            ids = s;
        }

        @Override
        public void onSuccess(Object result) {
            GameRequestDialog.Result res = (GameRequestDialog.Result) result;
            try {
                if (res != null) {
                    new StringBuilder("fb resp => ").append(res.getRequestRecipients().toString());
                    // A failure while reporting to the server is caught here, so the local list is
                    // still updated.
                    try {
                        JSONArray arrayList = new JSONArray();
                        for (int i = 0; i < res.getRequestRecipients().size(); i++) {
                            arrayList.put(res.getRequestRecipients().get(i));
                        }
                        JSONObject data = new JSONObject();
                        data.put("inviteList", arrayList);
                        // The value comes from dialogs.lastTitle.
                        data.put("fid", activity.dialogs.lastTitle);

                        String data_str = activity.dialogs.encrypt(ProtocolCodes.cmdIfbf, data);
                        activity.sessionHelper.emit(ProtocolCodes.cmdIfbf, data_str);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String[] rvl = ids.split(",");
                    new StringBuilder("ID = ").append(Arrays.asList(rvl));

                    // Images and names are removed at the invited id's index, together with the id,
                    // so a shared picture or name never takes another friend's entry.
                    for (int i = 0; i < rvl.length; i++) {
                        int keyPos = activity.friendIds.indexOf(rvl[i]);
                        if (keyPos >= 0) {
                            activity.friendImages.remove(keyPos);
                            activity.friendNames.remove(keyPos);
                            activity.friendIds.remove(keyPos);
                        }
                    }

                    // Refill the list with as many waiting friends as were invited
                    int nNewPlayer = rvl.length;

                    // Capped at the pending count. For example, 3 invited with 2 pending moves 2.
                    if (nNewPlayer > activity.pendingIds.size()) {
                        nNewPlayer = activity.pendingIds.size();
                    }
                    String[] addIds = new String[nNewPlayer];
                    String[] addImgStr = new String[nNewPlayer];
                    String[] addNameStr = new String[nNewPlayer];
                    // Pending entries are taken from the front, in order.
                    for (int i = 0; i < addIds.length; i++) {
                        String newId = activity.pendingIds.get(i);
                        String newImg = activity.pendingImages.get(i);
                        String newName = activity.pendingNames.get(i);
                        activity.friendIds.add(newId);
                        activity.friendImages.add(newImg);
                        activity.friendNames.add(newName);
                        addIds[i] = newId;
                        addImgStr[i] = newImg;
                        addNameStr[i] = newName;
                    }
                    // Removed by value, which matches the first entries just added, given unique
                    // values.
                    for (int i = 0; i < addIds.length; i++) {
                        activity.pendingIds.remove(addIds[i]);
                        activity.pendingImages.remove(addImgStr[i]);
                        activity.pendingNames.remove(addNameStr[i]);
                    }

                    // Every remaining friend, old or new, starts unselected.
                    ArrayList<Boolean> addstatus = new ArrayList<Boolean>();
                    for (int i = 0; i < activity.friendIds.size(); i++) {
                        addstatus.add(false);
                    }

                    new StringBuilder("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB   ").append(addstatus);

                    activity.drawFriendsList(activity.friendIds, activity.friendNames, activity.friendImages, addstatus);

                    // Hides the invite control when nobody is left to invite.
                    if (activity.friendIds.size() == 0){
                        activity.inviteView.setVisibility(View.INVISIBLE);
                    }
                    activity.dialogs.showAlert(activity, "Invited successfully", 1, new InviteActivity$9$1(this));
                }

                // Runs even when res is null, so the status never stays shown after a result.
                activity.dialogs.hideStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            activity.dialogs.hideStatus();
            // A cancelled invite keeps the lists unchanged.
            activity.dialogs.showAlert(activity, "Invitation canceled....!", 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dialogs.dismissAlert();
                }
            });
        }

        @Override
        public void onError(FacebookException error) {
            activity.dialogs.hideStatus();
            // On error the lists are unchanged and the user can try again.
            activity.dialogs.showAlert(activity, "Some thing goes to wrong.\nPlease try again later...!", 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dialogs.dismissAlert();
                }
            });

            new StringBuilder("Invitation Error ").append(error);
            error.printStackTrace();
        }

    }
