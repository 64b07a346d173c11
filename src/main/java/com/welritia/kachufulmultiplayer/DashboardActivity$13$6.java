package com.welritia.kachufulmultiplayer;

import android.view.View;

final class DashboardActivity$13$6 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$6(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        // Empty pendingNotice so it no longer holds the dismissed notice.
        parent.dashboard.pendingNotice = "";
        parent.dashboard.appHelper.dismissAlert();
    }
}
