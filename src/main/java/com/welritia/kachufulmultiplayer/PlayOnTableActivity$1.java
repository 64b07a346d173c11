package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles server messages on the table list screen: cmdGptcl fills the table list, and cmdGti
 * opens the game.
 */
final class PlayOnTableActivity$1 implements Handler.Callback {
    final PlayOnTableActivity activity;

    PlayOnTableActivity$1(PlayOnTableActivity playOnTableActivity) {
        this.activity = playOnTableActivity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        try {
            JSONObject serverMessage = new JSONObject(message.obj.toString());
            String command = serverMessage.getString("en");
            if (command.equals(ProtocolCodes.cmdGptcl)) {
                // Five parallel lists are rebuilt fresh. Index i in every list belongs to the same
                // table, so they must stay the same length.
                this.activity.tableIds = new ArrayList<>();
                this.activity.tableNames = new ArrayList<>();
                this.activity.blindRanges = new ArrayList<>();
                this.activity.minChips = new ArrayList<>();
                this.activity.capacities = new ArrayList<>();
                JSONArray data = serverMessage.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tableJson = data.getJSONObject(i);
                    // A missing key or non-numeric value throws. The remaining tables are skipped,
                    // and the lists are left partly filled.
                    this.activity.tableIds.add(tableJson.getString("_id"));
                    this.activity.tableNames.add(tableJson.getString("cn"));
                    // Blind ranges up to and including 1,000,000 use full Indian format; above
                    // that both bounds are abbreviated. So maxbv 1000000 is full, while 1000001 is
                    // abbreviated.
                    if (tableJson.getLong("maxbv") <= 1000000) {
                        this.activity.blindRanges.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("minbv") + "") + " - " + NumberFormatter.formatIndianCurrency(tableJson.getLong("maxbv") + ""));
                    } else {
                        this.activity.blindRanges.add(NumberFormatter.abbreviateLong(tableJson.getLong("minbv")) + " - " + NumberFormatter.abbreviateLong(tableJson.getLong("maxbv")));
                    }
                    // Minimum chips and capacity switch to abbreviated form at 10,000,000 itself
                    // (strict <), unlike the inclusive blind limit.
                    if (tableJson.getLong("minc") < 10000000) {
                        this.activity.minChips.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("minc") + "") + "");
                    } else {
                        this.activity.minChips.add(NumberFormatter.abbreviateLong(tableJson.getLong("minc")) + "");
                    }
                    if (tableJson.getLong("cap") < 10000000) {
                        this.activity.capacities.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("cap") + "") + "");
                    } else {
                        this.activity.capacities.add(NumberFormatter.abbreviateLong(tableJson.getLong("cap")) + "");
                    }
                    this.activity.tableList.setAdapter(this.activity.new TableAdapter());
                }
            } else if (command.equals(ProtocolCodes.cmdGti)) {
                // Game data is reset before PlayActivity starts. The whole server message is
                // passed as the "data" extra, and this screen is finished so Back does not return
                // to it.
                this.activity.gameData.reset();
                Intent intent = new Intent(this.activity, PlayActivity.class);
                intent.putExtra("data", serverMessage.toString());
                this.activity.startActivity(intent);
                this.activity.finish();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        } catch (Exception exp) {
            new StringBuilder("Listen Event == EXP == ").append(exp);
            return false;
        }
    }
}
