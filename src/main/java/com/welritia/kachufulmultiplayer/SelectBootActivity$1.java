package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles socket replies for SelectBootActivity. It always returns false, and any parse error is
 * only printed.
 */
final class SelectBootActivity$1 implements Handler.Callback
{
    final SelectBootActivity this$0;
    
    SelectBootActivity$1(final SelectBootActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final boolean handleMessage(final Message msg) {
        try {
            final JSONObject jsxn = new JSONObject(msg.obj.toString());
            final String eventName = jsxn.getString("en");
            if (eventName.equals(ProtocolCodes.cmdGptl)) {
                // The raw reply text is kept in bootJsonText. Every array under data.retArr is
                // flattened into one bootList.
                this.this$0.bootJsonText = jsxn.toString();
                final JSONObject bootGroup = jsxn.getJSONObject("data").getJSONObject("retArr");
                final ArrayList<String> keyList = GameManager.getKeys(bootGroup);
                this.this$0.bootList = new ArrayList<Long>();
                for (int i = 0; i < keyList.size(); ++i) {
                    keyList.get(i);
                    final String boots = keyList.get(i);
                    final JSONArray bootArray = bootGroup.getJSONArray(boots);
                    for (int j = 0; j < bootArray.length(); ++j) {
                        // The leading "0" leaves a decimal value unchanged: "250" becomes "0250",
                        // which parses to 250. Non-numeric entries throw and stop the loop.
                        final long lBoot = Long.parseLong("0" + bootArray.get(j));
                        this.this$0.bootList.add(Long.valueOf(lBoot));
                    }
                }
                // The list is sorted ascending. With no values the adapter is left as it was.
                if (this.this$0.bootList.size() > 0) {
                    Collections.sort(this.this$0.bootList);
                    this.this$0.bootListView.setAdapter(this.this$0.new BootListAdapter());
                }
            }
            else if (eventName.equals(ProtocolCodes.cmdGti)) {
                this.this$0.popupHelper.hideStatus();
                boolean flag = jsxn.getBoolean("flag");
                if (flag) {
                    // rankPoints 0 stores maxBet and rankName in the quick-mode fields and 1 in
                    // the round-mode fields. Any other value stores neither.
                    if (this.this$0.popupHelper.rankPoints == 0) {
                        this.this$0.popupHelper.quickModeSelection = this.this$0.popupHelper.maxBet;
                        this.this$0.popupHelper.pushToken = this.this$0.popupHelper.rankName;
                    }
                    else if (this.this$0.popupHelper.rankPoints == 1) {
                        this.this$0.popupHelper.roundModeSelection = this.this$0.popupHelper.maxBet;
                        this.this$0.popupHelper.deviceToken = this.this$0.popupHelper.rankName;
                    }
                    final Intent nextActivty = new Intent(this.this$0, PlayActivity.class);
                    // PlayActivity gets the full reply, and this screen closes.
                    nextActivty.putExtra("data", jsxn.toString());
                    this.this$0.startActivity(nextActivty);
                    this.this$0.finish();
                }
                else {
                    // When flag is false the server's "msg" text is shown, and the screen stays
                    // open.
                    final String message = jsxn.getString("msg");
                    this.this$0.popupHelper.showAlert(this.this$0, message, 1, this.this$0.alertListener);
                }
            }
        }
        catch (Exception e) {
            new StringBuilder("Listen Event == EXP == ").append(e);
            e.printStackTrace();
        }
        return false;
    }
}
