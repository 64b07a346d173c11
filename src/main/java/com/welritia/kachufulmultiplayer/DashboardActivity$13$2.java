package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Closes the current appHelper dialog on click and does nothing else.
 */
final class DashboardActivity$13$2 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$2(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.dashboard.appHelper.dismissAlert();
    }
}
