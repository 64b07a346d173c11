/*
 * Click listener that asks for cmdMp about the saved user id through the play screen's socket,
 * using a 600 ms debounce kept in the activity's lastTouchTime.
 */
package com.welritia.kachufulmultiplayer;

import android.os.SystemClock;
import android.view.View;

import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;

import org.json.JSONObject;

/**
 * Click handler that sends a cmdMp request carrying the user's id.
 */
final class OwnProfileClickListener implements View.OnClickListener {
    /**
     * Owner whose lastTouchTime, socketManager and gameData the listener reads and writes.
     */
    final PlayActivity activity;

    OwnProfileClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Taps within 600 ms of the last accepted one are ignored. elapsedRealtime is
            // monotonic, so wall-clock changes do not affect the gap.
            if (SystemClock.elapsedRealtime() - this.activity.lastTouchTime > 600) {
                // Stamped before the request is built, so a tap that then fails still starts the
                // 600 ms block.
                this.activity.lastTouchTime = SystemClock.elapsedRealtime();
                JSONObject obj = new JSONObject();
                obj.put("uid", PrefData.getSavedUserId());
                // Encrypted with gameData under the same command name it is emitted with.
                this.activity.socketManager.emit(ProtocolCodes.cmdMp, this.activity.gameData.encrypt(ProtocolCodes.cmdMp, obj));
            }
        } catch (Exception exp) {
            new StringBuilder("userFrameClick == EXP == ").append(exp);
            // Errors are only printed; the click has no other effect.
            exp.printStackTrace();
        }
    }
}
