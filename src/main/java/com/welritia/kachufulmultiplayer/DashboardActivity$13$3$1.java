package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Closes the time-out dialog; dismissing it is the only effect.
 */
final class DashboardActivity$13$3$1 implements View.OnClickListener {
    final DashboardActivity$13$3 parent;

    DashboardActivity$13$3$1(DashboardActivity$13$3 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.parent.dashboard.appHelper.dismissAlert();
    }
}
