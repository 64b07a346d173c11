package com.welritia.kachufulmultiplayer;

import android.view.View;

import com.welritia.game_utils.PendingMessages;

final class DashboardActivity$13$8 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$8(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.dashboard.appHelper.dismissAlert();
        // Clear the stored maintenance notice (resumeData) after dismissing, so every reader
        // of PendingMessages sees none pending.
        PendingMessages.resumeData = null;
    }
}
