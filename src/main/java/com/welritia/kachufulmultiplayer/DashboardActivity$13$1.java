package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Click handler whose only action is closing the appHelper dialog.
 */
final class DashboardActivity$13$1 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$1(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.dashboard.appHelper.dismissAlert();
    }
}
