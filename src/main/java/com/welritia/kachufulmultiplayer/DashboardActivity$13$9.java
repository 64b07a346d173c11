package com.welritia.kachufulmultiplayer;

import android.view.View;

final class DashboardActivity$13$9 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$9(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.dashboard.appHelper.dismissAlert();
        // Reset pendingInvite to empty once its dialog has been closed.
        parent.dashboard.pendingInvite = "";
    }
}
